package com.norlenex.nubo.feature.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.camerawifi.WifiListActivity;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActivity;
import com.norlenex.nubo.feature.setup.cloud_camera.WizardCameraActivity;
import com.norlenex.nubo.feature.setup.doorbell.DoorbellWizardActivity;

import app.data.model.AddedCamera;
import app.shared.core.common.logging.Logger2;
import app.troubleshoot.CameraTroubleshootDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/**
 * A camera's setup (mode 7) or settings (mode 8): opens the screen that does it for the camera,
 * and closes. The setup is the setup wizard of the camera's type; the settings are the camera's
 * Wi-Fi screen, for a camera that can manage its Wi-Fi.
 */
public class SetupActivity extends BaseTrackedActivity {

    private static final String TAG = "SetupActivity";

    public static final int MODE_SETUP = 7;
    public static final int MODE_SETTINGS = 8;

    private static final String KEY_MODE = "MODE";
    private static final String KEY_CAMERA_ID = "CAMERA_ID";

    private Disposable wizardIntent = Disposables.disposed();

    public static Intent createIntent(Context context, int mode, long cameraId) {
        return new Intent(context, SetupActivity.class)
                .putExtra(KEY_MODE, mode)
                .putExtra(KEY_CAMERA_ID, cameraId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AddedCamera camera = M2Application.getCameraRepository().getCamera(getIntent().getLongExtra(KEY_CAMERA_ID, -1));
        int mode = getIntent().getIntExtra(KEY_MODE, -1);
        if (camera != null && mode == MODE_SETUP) {
            openSetupWizard(camera);
            return;
        }
        if (camera != null && mode == MODE_SETTINGS && camera.canManageWifi()) {
            startActivity(WifiListActivity.newIntent(this, camera));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wizardIntent.dispose();
    }

    /**
     * A Nubo camera and a doorbell are set up again over their own hotspot; another camera through
     * the add-camera wizard, in the camera's zone.
     */
    private void openSetupWizard(AddedCamera camera) {
        if (camera.isTroubleshootable()) {
            new CameraTroubleshootDialog(camera.getZoneId(), camera.getId(), true).show(this);
            finish();
        } else if (camera.isDoorbell()) {
            startActivity(DoorbellWizardActivity.createIntentWithCamera(this, camera.getZoneId(), camera.getId()));
            finish();
        } else {
            wizardIntent = WizardCameraActivity.loadIntent(this, camera.getZoneId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(this::finish)
                    .subscribe(this::startActivity, error -> Logger2.error(TAG, "openSetupWizard()::Failed", error));
        }
    }
}
