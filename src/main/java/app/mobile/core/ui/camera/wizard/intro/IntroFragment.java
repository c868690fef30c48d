/*
 * Shows the intro title and message and a Next button that runs the runnable given to
 * setOnNextListener. The runnable is read when the screen is shown, so it must be set before then.
 */
package app.mobile.core.ui.camera.wizard.intro;

import com.norlenex.nubo.R;

import app.mobile.core.ui.camera.wizard.WizardFragment;

/**
 * The first screen for a new camera.
 */
public class IntroFragment extends WizardFragment {

    private Runnable onNextListener;

    public static IntroFragment newInstance() {
        return new IntroFragment();
    }

    public IntroFragment setOnNextListener(Runnable listener) {
        onNextListener = listener;
        return this;
    }

    @Override
    protected void onShow() {
        show(R.string.NuboWizardIntroTitle, R.string.NuboWizardIntroMessage);
        button(R.id.wizard_next_button, R.string.NuboWizardNext, onNextListener);
    }
}
