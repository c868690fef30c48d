package base.mobile.app.ui.setup.doorbell;

import com.norlenex.nubo.R;

import app.setup.wizard.MessageStep;
import app.setup.wizard.WizardStepCodes;

/**
 * Shown while the phone looks for the doorbell's hotspot and joins it.
 */
public class ConnectingStep extends MessageStep {

    public ConnectingStep() {
        super(R.string.DoorbellWizardTitle, R.string.DoorbellWizardConnectingMessage, 0, WizardStepCodes.STEP_52);
    }

    @Override
    protected void showContent() {
        super.showContent();
        show(progress, null);
    }
}
