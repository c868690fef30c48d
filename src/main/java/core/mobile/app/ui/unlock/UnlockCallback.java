package core.mobile.app.ui.unlock;

/**
 * Hears the outcome of an unlock prompt (SecurityStateManager.showUnlockPrompt). Does nothing
 * unless overridden.
 */
public class UnlockCallback {

    public void onSuccess() {
    }

    public void onFailure() {
    }
}
