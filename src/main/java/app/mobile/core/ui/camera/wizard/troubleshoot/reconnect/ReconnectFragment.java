package app.mobile.core.ui.camera.wizard.troubleshoot.reconnect;

import com.norlenex.nubo.R;

import app.mobile.core.ui.camera.wizard.WizardFragment;

/**
 * Troubleshooting: the camera's Wi-Fi is not found; bring the phone closer and look again.
 */
public class ReconnectFragment extends WizardFragment {

    public static ReconnectFragment newInstance() {
        return new ReconnectFragment();
    }

    @Override
    protected void onShow() {
        show(R.string.NuboWizardReconnectTitle, R.string.NuboWizardReconnectMessage);
        // Screen 20: RetryFragment
        buttonTo(R.id.wizard_next_button, R.string.NuboWizardNext, 20);
    }
}
