package com.norlenex.nubo.feature.nocameralinked;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.setup.cloud_camera.WizardCameraActivity;

import app.setup.wizard.NoCamerasRouter;
import app.shared.core.common.logging.Logger2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Says that no camera is linked to the account. Adding one opens the add-camera wizard; going on
 * without one opens the zones, or the zone wizard when the account has no zone yet.
 */
public class NoCameraLinkedActivity extends AppCompatActivity {

    private static final String TAG = "NoCameraLinkedActivity";

    private final CompositeDisposable disposables = new CompositeDisposable();

    public static Intent createIntent(Context context) {
        return new Intent(context, NoCameraLinkedActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_camera_linked);
        findViewById(R.id.no_camera_continue_button).setOnClickListener(view ->
                NoCamerasRouter.INSTANCE.noCamerasInAccount(this, M2Application.getAppSession()));
        findViewById(R.id.no_camera_add_button).setOnClickListener(view -> openCameraWizard());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    /**
     * Opens the add-camera wizard with the kinds of camera that the cloud lets the account add (and
     * the names of their models), for the account's first zone.
     */
    private void openCameraWizard() {
        disposables.add(M2Application.getZoneRepository().getZones().firstOrError()
                .flatMap(zones -> WizardCameraActivity.loadIntent(this, zones.isEmpty() ? -1L : zones.get(0).getId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::startActivity,
                        error -> Logger2.error(TAG, "openCameraWizard()::Failed", error)));
    }
}
