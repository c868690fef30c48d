/*
 * Holds a zone id, a camera id and whether the camera already exists. show writes them as extras
 * on an intent that starts the wizard activity, and fromIntent reads the same three keys back into
 * a new instance.
 */
package app.troubleshoot;

import android.app.Activity;
import android.content.Intent;

import com.norlenex.nubo.feature.wizardnubo.WizardNuboActivity;

/**
 * Opens the Nubo camera wizard for a zone: for a new camera, or to troubleshoot (reconnect) an
 * existing one. The wizard reads its case back with {@link #fromIntent(Intent)}.
 */
public class CameraTroubleshootDialog {

    /**
     * show writes these three keys and fromIntent reads them, so they must change together.
     */
    private static final String EXTRA_ZONE_ID = "ZONE_ID";
    private static final String EXTRA_CAMERA_ID = "CAMERA_ID";
    private static final String EXTRA_EXISTING_CAMERA = "EXISTING_CAMERA";

    private final long zoneId;
    private final long cameraId;
    private final boolean existingCamera;

    public CameraTroubleshootDialog(long zoneId, long cameraId, boolean existingCamera) {
        this.zoneId = zoneId;
        this.cameraId = cameraId;
        this.existingCamera = existingCamera;
    }

    public static CameraTroubleshootDialog fromIntent(Intent intent) {
        // Missing extras give -1 for both ids and false for existingCamera, so an intent without
        // them reads as a new-camera case with ids of -1.
        return new CameraTroubleshootDialog(intent.getLongExtra(EXTRA_ZONE_ID, -1L),
                intent.getLongExtra(EXTRA_CAMERA_ID, -1L),
                intent.getBooleanExtra(EXTRA_EXISTING_CAMERA, false));
    }

    public void show(Activity activity) {
        activity.startActivity(new Intent(activity, WizardNuboActivity.class)
                .putExtra(EXTRA_ZONE_ID, zoneId)
                .putExtra(EXTRA_CAMERA_ID, cameraId)
                .putExtra(EXTRA_EXISTING_CAMERA, existingCamera));
    }

    public long getZoneId() {
        return zoneId;
    }

    public long getCameraId() {
        return cameraId;
    }

    public boolean isExistingCamera() {
        return existingCamera;
    }
}
