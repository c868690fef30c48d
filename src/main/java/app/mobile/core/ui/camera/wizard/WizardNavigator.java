package app.mobile.core.ui.camera.wizard;

/**
 * The wizard's activity: it opens a screen of the wizard by its number, from any thread.
 */
public interface WizardNavigator {

    void showScreen(int screen);
}
