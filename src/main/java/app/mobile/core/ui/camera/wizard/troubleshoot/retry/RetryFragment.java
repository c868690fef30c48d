/*
 * Shows the retry title and message and a Try again button that runs the runnable given to
 * setOnRetryListener. The button takes the runnable when the screen is shown, so it must be set
 * before then.
 */
package app.mobile.core.ui.camera.wizard.troubleshoot.retry;

import com.norlenex.nubo.R;

import app.mobile.core.ui.camera.wizard.WizardFragment;

/**
 * Troubleshooting: looks for the camera's Wi-Fi again.
 */
public class RetryFragment extends WizardFragment {

    private Runnable onRetryListener;

    public static RetryFragment newInstance() {
        return new RetryFragment();
    }

    public RetryFragment setOnRetryListener(Runnable listener) {
        onRetryListener = listener;
        return this;
    }

    @Override
    protected void onShow() {
        show(R.string.NuboWizardRetryTitle, R.string.NuboWizardRetryMessage);
        button(R.id.wizard_next_button, R.string.NuboWizardTryAgain, onRetryListener);
    }
}
