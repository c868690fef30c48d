package app.mobile.core.ui.camera.wizard.connecting;

import com.norlenex.nubo.R;

import app.mobile.core.ui.camera.wizard.WizardFragment;

/**
 * Shown while the phone joins the camera's Wi-Fi and pairs with the camera, with its progress.
 */
public class ConnectingFragment extends WizardFragment {

    public static ConnectingFragment newInstance() {
        return new ConnectingFragment();
    }

    @Override
    protected void onShow() {
        showProgress(0);
    }

    /** The progress in percent. */
    public void setProgress(int percent) {
        onMainThread(() -> showProgress(percent));
    }

    private void showProgress(int percent) {
        show(R.string.NuboWizardConnectingTitle, getString(R.string.NuboWizardConnectingProgress, percent));
    }
}
