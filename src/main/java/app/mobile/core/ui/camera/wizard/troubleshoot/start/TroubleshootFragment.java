package app.mobile.core.ui.camera.wizard.troubleshoot.start;

import com.norlenex.nubo.R;

import app.mobile.core.ui.camera.wizard.WizardFragment;

/**
 * The first screen for a camera that is already added: connect it to a network again over its own Wi-Fi, or get help.
 */
public class TroubleshootFragment extends WizardFragment {

    public static TroubleshootFragment newInstance() {
        return new TroubleshootFragment();
    }

    @Override
    protected void onShow() {
        show(R.string.NuboWizardTroubleshootTitle, R.string.NuboWizardTroubleshootMessage);
        // Screens 1 and 18: CameraSetupFragment and HelpFragment
        buttonTo(R.id.wizard_next_button, R.string.NuboWizardStart, 1);
        buttonTo(R.id.wizard_other_button, R.string.NuboWizardHelp, 18);
    }
}
