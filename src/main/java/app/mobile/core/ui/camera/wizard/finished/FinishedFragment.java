package app.mobile.core.ui.camera.wizard.finished;

import com.norlenex.nubo.R;

import app.mobile.core.ui.camera.wizard.WizardFragment;

/**
 * The end of the wizard: the camera is set up and on line.
 */
public class FinishedFragment extends WizardFragment {

    public static FinishedFragment newInstance() {
        return new FinishedFragment();
    }

    @Override
    protected void onShow() {
        show(R.string.NuboWizardFinishedTitle, R.string.NuboWizardFinishedMessage);
        button(R.id.wizard_next_button, R.string.NuboWizardDone, requireActivity()::finish);
    }
}
