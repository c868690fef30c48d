/*
 * Sets only a title and a message, with no button and no listener, so moving on from this screen
 * is left to the code that showed it.
 */
package app.mobile.core.ui.camera.wizard.wifi.connecting;

import com.norlenex.nubo.R;

import app.mobile.core.ui.camera.wizard.WizardFragment;

/**
 * Shown while the camera joins an open Wi-Fi network.
 */
public class ConnectingToNetworkFragment extends WizardFragment {

    public static ConnectingToNetworkFragment newInstance() {
        return new ConnectingToNetworkFragment();
    }

    @Override
    protected void onShow() {
        show(R.string.NuboWizardConnectingToNetworkTitle, R.string.NuboWizardConnectingToNetworkMessage);
    }
}
