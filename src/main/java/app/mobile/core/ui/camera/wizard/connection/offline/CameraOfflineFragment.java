package app.mobile.core.ui.camera.wizard.connection.offline;

import android.os.Bundle;

import com.norlenex.nubo.R;

import app.mobile.core.ui.camera.wizard.WizardFragment;

/**
 * The phone is connected to the camera, which is not on line yet: a new camera is named next
 * (screen 7, CameraNameFragment), a camera already added goes on to the networks (screen 4,
 * WifiListFragment).
 */
public class CameraOfflineFragment extends WizardFragment {

    private static final String ARG_EXISTING_CAMERA = "existingCamera";

    public static CameraOfflineFragment newInstance(boolean existingCamera) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_EXISTING_CAMERA, existingCamera);
        return withArguments(new CameraOfflineFragment(), args);
    }

    @Override
    protected void onShow() {
        boolean existingCamera = requireArguments().getBoolean(ARG_EXISTING_CAMERA);
        show(R.string.NuboWizardOfflineTitle, existingCamera ? R.string.NuboWizardOfflineExistingMessage : R.string.NuboWizardOfflineNewMessage);
        buttonTo(R.id.wizard_next_button, R.string.NuboWizardNext, existingCamera ? 4 : 7);
    }
}
