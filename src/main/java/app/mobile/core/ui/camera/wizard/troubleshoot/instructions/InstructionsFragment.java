/*
 * Shows the reset instructions and one Next button to screen 21, the camera-ready check. From
 * there the user goes on to setup, or comes back here if the light does not blink.
 */
package app.mobile.core.ui.camera.wizard.troubleshoot.instructions;

import com.norlenex.nubo.R;

import app.mobile.core.ui.camera.wizard.WizardFragment;

/**
 * Troubleshooting: how to reset the camera into setup mode.
 */
public class InstructionsFragment extends WizardFragment {

    public static InstructionsFragment newInstance() {
        return new InstructionsFragment();
    }

    @Override
    protected void onShow() {
        show(R.string.NuboWizardInstructionsTitle, R.string.NuboWizardInstructionsMessage);
        // Screen 21: CameraReadyFragment
        buttonTo(R.id.wizard_next_button, R.string.NuboWizardNext, 21);
    }
}
