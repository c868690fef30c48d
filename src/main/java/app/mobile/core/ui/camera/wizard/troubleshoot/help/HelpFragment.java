package app.mobile.core.ui.camera.wizard.troubleshoot.help;

import com.norlenex.nubo.R;

import app.mobile.core.ui.camera.wizard.WizardFragment;

/**
 * Troubleshooting: when the camera's light does not blink, check its power or reset it.
 */
public class HelpFragment extends WizardFragment {

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    protected void onShow() {
        show(R.string.NuboWizardHelpTitle, R.string.NuboWizardHelpMessage);
        // Screens 23 and 22: CameraPlugFragment and InstructionsFragment
        buttonTo(R.id.wizard_next_button, R.string.NuboWizardCheckPower, 23);
        buttonTo(R.id.wizard_other_button, R.string.NuboWizardResetCamera, 22);
    }
}
