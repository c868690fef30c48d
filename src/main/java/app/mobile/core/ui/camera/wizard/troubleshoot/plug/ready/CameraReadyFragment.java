package app.mobile.core.ui.camera.wizard.troubleshoot.plug.ready;

import com.norlenex.nubo.R;

import app.mobile.core.ui.camera.wizard.WizardFragment;

/**
 * Troubleshooting: the camera is ready for setup once its light blinks.
 */
public class CameraReadyFragment extends WizardFragment {

    public static CameraReadyFragment newInstance() {
        return new CameraReadyFragment();
    }

    @Override
    protected void onShow() {
        show(R.string.NuboWizardReadyTitle, R.string.NuboWizardReadyMessage);
        // Screens 1 and 22: CameraSetupFragment and InstructionsFragment
        buttonTo(R.id.wizard_next_button, R.string.NuboWizardItBlinks, 1);
        buttonTo(R.id.wizard_other_button, R.string.NuboWizardItDoesNotBlink, 22);
    }
}
