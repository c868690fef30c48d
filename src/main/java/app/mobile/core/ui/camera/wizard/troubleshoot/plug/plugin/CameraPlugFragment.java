/*
 * Shows the plug-in instructions and one Next button to screen 21, where the user says whether the
 * light blinks and goes on to setup or to the reset instructions.
 */
package app.mobile.core.ui.camera.wizard.troubleshoot.plug.plugin;

import com.norlenex.nubo.R;

import app.mobile.core.ui.camera.wizard.WizardFragment;

/**
 * Troubleshooting: plug the camera in.
 */
public class CameraPlugFragment extends WizardFragment {

    public static CameraPlugFragment newInstance() {
        return new CameraPlugFragment();
    }

    @Override
    protected void onShow() {
        show(R.string.NuboWizardPlugTitle, R.string.NuboWizardPlugMessage);
        // Screen 21: CameraReadyFragment
        buttonTo(R.id.wizard_next_button, R.string.NuboWizardNext, 21);
    }
}
