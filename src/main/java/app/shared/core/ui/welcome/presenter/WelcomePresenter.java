package app.shared.core.ui.welcome.presenter;

import app.shared.core.ui.welcome.view.WelcomeView;

/**
 * The welcome screen's logic: the demo sign-in.
 */
public class WelcomePresenter {

    private WelcomeView view;

    public void attachView(WelcomeView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public void startDemoLogin() {
    }
}
