package base.mobile.app.ui.setup.doorbell;

import com.norlenex.nubo.R;

import app.setup.wizard.ErrorFragment;

import io.reactivex.Observable;

/**
 * Shows why the doorbell wizard failed: the wizards' error step, with the button's text given.
 * Emits on the button.
 */
public class ErrorStep extends ErrorFragment {

    public static ErrorStep newInstance(String title, String message, String buttonText) {
        ErrorStep step = new ErrorStep();
        step.setArguments(errorArguments(title, message, buttonText));
        step.setTitleRes(R.string.FailedAddingCamera);
        return step;
    }

    public Observable<Integer> getResultObservable() {
        return observeSelections();
    }
}
