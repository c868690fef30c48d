package app.mobile.core.ui.camera.wizard.cellular.failure;

import com.norlenex.nubo.R;

import app.mobile.core.ui.camera.wizard.WizardFragment;

/**
 * Shown when the camera is set up on a mobile network that may not keep it on line: what to check, and help.
 */
public class NetworkErrorFragment extends WizardFragment {

    public static NetworkErrorFragment newInstance() {
        return new NetworkErrorFragment();
    }

    @Override
    protected void onShow() {
        show(R.string.NuboWizardNetworkErrorTitle, R.string.NuboWizardNetworkErrorMessage);
        // Screen 12: NetworkHelpFragment
        buttonTo(R.id.wizard_next_button, R.string.NuboWizardHelp, 12);
        button(R.id.wizard_other_button, R.string.NuboWizardDone, requireActivity()::finish);
    }
}
