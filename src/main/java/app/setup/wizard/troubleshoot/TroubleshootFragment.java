package app.setup.wizard.troubleshoot;

import com.norlenex.nubo.R;

import app.setup.wizard.MessageStep;
import app.setup.wizard.WizardStepCodes;

/**
 * What to check when a camera cannot be added.
 */
public class TroubleshootFragment extends MessageStep {

    public TroubleshootFragment() {
        super(R.string.WizardTroubleshoot, R.string.WizardTroubleshootMessage, 0, WizardStepCodes.STEP_9);
    }
}
