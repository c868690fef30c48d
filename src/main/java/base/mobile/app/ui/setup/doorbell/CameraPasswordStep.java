package base.mobile.app.ui.setup.doorbell;

import android.text.InputType;

import com.norlenex.nubo.R;

import app.setup.wizard.MessageStep;
import app.setup.wizard.WizardStepCodes;

import io.reactivex.Observable;

/**
 * Asks what a new doorbell is to be called in the account (the wizard hands it to the SDK, which
 * adds the doorbell under it). Emits the text entered.
 */
public class CameraPasswordStep extends MessageStep {

    public CameraPasswordStep() {
        super(R.string.DoorbellWizardTitle, R.string.DoorbellWizardNameMessage, R.string.WizardContinue,
                WizardStepCodes.STEP_5);
    }

    @Override
    protected void showContent() {
        super.showContent();
        showInput(R.string.WizardCameraNameHint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    }

    public Observable<String> getResultObservable() {
        return enteredTexts();
    }
}
