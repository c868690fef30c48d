package app.mobile.core.ui.camera.wizard.cellular.connecting;

import com.norlenex.nubo.R;

import app.mobile.core.ui.camera.wizard.WizardFragment;

/**
 * Shown while the camera joins its mobile network with the chosen access point.
 */
public class ConnectingAccessPointFragment extends WizardFragment {

    public static ConnectingAccessPointFragment newInstance() {
        return new ConnectingAccessPointFragment();
    }

    @Override
    protected void onShow() {
        show(R.string.NuboWizardConnectingAccessPointTitle, R.string.NuboWizardConnectingAccessPointMessage);
    }
}
