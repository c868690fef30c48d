package base.mobile.app.ui.setup.doorbell;

import com.norlenex.nubo.R;

import app.setup.wizard.MessageStep;
import app.setup.wizard.WizardStepCodes;

import io.reactivex.Observable;

/**
 * The doorbell wizard's first step: what the set-up needs. Emits when the user starts.
 */
public class IntroStep extends MessageStep {

    public IntroStep() {
        super(R.string.DoorbellWizardTitle, R.string.DoorbellWizardIntroMessage, R.string.DoorbellWizardStart,
                WizardStepCodes.STEP_0);
    }

    public Observable<Integer> getResultObservable() {
        return clicks();
    }
}
