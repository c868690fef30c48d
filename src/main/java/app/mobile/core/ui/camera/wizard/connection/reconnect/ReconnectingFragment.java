package app.mobile.core.ui.camera.wizard.connection.reconnect;

import com.norlenex.nubo.R;

import app.mobile.core.ui.camera.wizard.WizardFragment;

/**
 * Shown while the wizard connects to the camera again after the connection dropped.
 */
public class ReconnectingFragment extends WizardFragment {

    public static ReconnectingFragment newInstance() {
        return new ReconnectingFragment();
    }

    @Override
    protected void onShow() {
        show(R.string.NuboWizardReconnectingTitle, R.string.NuboWizardReconnectingMessage);
    }
}
