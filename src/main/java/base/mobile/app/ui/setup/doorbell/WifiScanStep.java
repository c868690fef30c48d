package base.mobile.app.ui.setup.doorbell;

import com.norlenex.nubo.R;

import app.setup.wizard.MessageStep;
import app.setup.wizard.WizardStepCodes;

import io.reactivex.Observable;

/**
 * The phone is on the doorbell's hotspot, and the doorbell looks for the Wi-Fi networks around it.
 * Emits when the user goes on.
 */
public class WifiScanStep extends MessageStep {

    public WifiScanStep() {
        super(R.string.DoorbellWizardTitle, R.string.DoorbellWizardConnectedMessage, R.string.WizardContinue,
                WizardStepCodes.STEP_53);
    }

    public Observable<Integer> getResultObservable() {
        return clicks();
    }
}
