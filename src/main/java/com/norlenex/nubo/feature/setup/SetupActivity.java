package com.norlenex.nubo.feature.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.camerawifi.WifiListActivity;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActivity;

import app.data.model.AddedCamera;
import app.troubleshoot.CameraTroubleshootDialog;

/**
 * A camera's setup (mode 7) or settings (mode 8): opens the screen that does it for the camera,
 * and closes. The setup is the setup wizard of the camera's type; the settings are the camera's
 * Wi-Fi screen, for a camera that can manage its Wi-Fi.
 */
public class SetupActivity extends BaseTrackedActivity {

    public static final int MODE_SETUP = 7;
    public static final int MODE_SETTINGS = 8;

    private static final String KEY_MODE = "MODE";
    private static final String KEY_CAMERA_ID = "CAMERA_ID";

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
        } else if (camera != null && mode == MODE_SETTINGS && camera.canManageWifi()) {
            startActivity(WifiListActivity.newIntent(this, camera));
        }
        finish();
    }

    private void openSetupWizard(AddedCamera camera) {
        if (camera.isTroubleshootable()) {
            new CameraTroubleshootDialog(camera.getZoneId(), camera.getId(), true).show(this);
        }
    }
}
