/*
 * Shows the network help title and message, and a single Done button that finishes the wizard's
 * activity, closing the whole wizard rather than going back a screen.
 */
package app.mobile.core.ui.camera.wizard.cellular.help;

import com.norlenex.nubo.R;

import app.mobile.core.ui.camera.wizard.WizardFragment;

/**
 * Help with the camera's mobile network.
 */
public class NetworkHelpFragment extends WizardFragment {

    public static NetworkHelpFragment newInstance() {
        return new NetworkHelpFragment();
    }

    @Override
    protected void onShow() {
        show(R.string.NuboWizardNetworkHelpTitle, R.string.NuboWizardNetworkHelpMessage);
        button(R.id.wizard_next_button, R.string.NuboWizardDone, requireActivity()::finish);
    }
}
