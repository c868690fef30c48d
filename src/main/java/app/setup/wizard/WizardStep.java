package app.setup.wizard;

import androidx.fragment.app.Fragment;

/**
 * One step of a wizard (WizardActivity), shown in its container: the step names its title, the
 * header buttons it allows, and its code among the wizard's steps ({@link WizardStepCodes}).
 */
public abstract class WizardStep extends Fragment {

    /** The title, used when {@link #getTitleRes()} gives none. */
    public String getTitle() {
        return "";
    }

    /** The title's string resource; 0 for none. */
    public int getTitleRes() {
        return 0;
    }

    public boolean isNextEnabled() {
        return true;
    }

    /** Whether the header shows back and the step may be left by going back. */
    public boolean isBackEnabled() {
        return true;
    }

    public boolean isCancelEnabled() {
        return true;
    }

    /** Loads what the step shows again. */
    public void reload() {
    }

    /** The step's code, which the wizard saves to show the step again. */
    public int getStepIndex() {
        return WizardStepCodes.STEP_NONE;
    }
}
