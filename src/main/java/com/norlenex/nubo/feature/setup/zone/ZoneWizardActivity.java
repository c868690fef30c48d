package com.norlenex.nubo.feature.setup.zone;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.zone.Zone;

import app.navigation.ScreenNavigator;
import app.shared.core.util.ToastUtil;
import app.zone.area.SetAreaFragment;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The wizard that creates a zone: its name, then its area on the map (SetAreaFragment). Once the
 * zone exists, leaving the wizard opens the zones dashboard. An intent that names a zone
 * ({@link #EXTRA_ZONE_ID}) opens that zone's area.
 */
public class ZoneWizardActivity extends AppCompatActivity {

    public static final String EXTRA_MODE = "MODE";
    public static final String EXTRA_ZONE_ID = "ZONE_ID";
    /** The mode for an account that has no zone yet. */
    public static final int MODE_FIRST_ZONE = 4;

    private static final int REQUEST_LOCATION_PERMISSION = 1;
    /** The area is the zone's own, not set up for a camera. */
    private static final long NO_CAMERA = -1;

    private final CompositeDisposable disposables = new CompositeDisposable();

    public static Intent createIntent(Context context, int mode) {
        return new Intent(context, ZoneWizardActivity.class).putExtra(EXTRA_MODE, mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_wizard);
        findViewById(R.id.zone_create_button).setOnClickListener(view -> createZone());
        if (getZoneId() >= 0) {
            showAreaStep();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    public void onBackPressed() {
        if (getZoneId() >= 0) {
            ScreenNavigator.INSTANCE.startScreen(6);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showAreaStep();
        } else {
            // The map needs the phone's location; the zone stays without an area.
            onBackPressed();
        }
    }

    private void createZone() {
        View createButton = findViewById(R.id.zone_create_button);
        createButton.setEnabled(false);
        String name = ((EditText) findViewById(R.id.zone_name_input)).getText().toString().trim();
        disposables.add(M2Application.getAppSession().createZone(name).subscribe(this::onZoneCreated, error -> {
            createButton.setEnabled(true);
            ToastUtil.show(this, getString(R.string.SomethingWentWrong), ToastUtil.Duration.Long);
        }));
    }

    private void onZoneCreated(Zone zone) {
        // Kept in the intent, so that a recreated wizard goes on with the same zone.
        getIntent().putExtra(EXTRA_ZONE_ID, zone.getId());
        showAreaStep();
    }

    private void showAreaStep() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
            return;
        }
        findViewById(R.id.zone_name_step).setVisibility(View.GONE);
        SetAreaFragment area = (SetAreaFragment) getSupportFragmentManager().findFragmentById(R.id.zone_wizard_container);
        if (area == null) {
            area = SetAreaFragment.newInstance(getZoneId(), NO_CAMERA, false);
            getSupportFragmentManager().beginTransaction().add(R.id.zone_wizard_container, area).commitNow();
        }
        // A place found by the search moves the map to it.
        SetAreaFragment shown = area;
        disposables.add(area.getPlaceFlowable().subscribe(place -> shown.refreshMapArea()));
    }

    private long getZoneId() {
        return getIntent().getLongExtra(EXTRA_ZONE_ID, -1);
    }
}
