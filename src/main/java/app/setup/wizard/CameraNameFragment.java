package app.setup.wizard;

import android.text.InputType;
import android.view.View;

import com.norlenex.nubo.R;

import io.reactivex.Observable;

/**
 * Asks the camera's name and emits it. A step shown again while its camera is being added shows
 * progress and takes no more names.
 */
public class CameraNameFragment extends MessageStep {
    private boolean addingInProgress;

    public CameraNameFragment() {
        super(R.string.AddingYourCamera, R.string.WizardCameraNameMessage, R.string.WizardAddCamera, WizardStepCodes.STEP_5);
    }

    @Override
    protected void showContent() {
        super.showContent();
        showInput(R.string.WizardCameraNameHint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        if (addingInProgress) {
            showAddingInProgress();
        }
    }

    public Observable<String> observeSelections() {
        return enteredTexts();
    }

    /** Shows the step as adding the camera, now or once its views exist. */
    public void setAddingInProgress() {
        addingInProgress = true;
        if (button != null) {
            showAddingInProgress();
        }
    }

    private void showAddingInProgress() {
        button.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
    }
}
