package app.shared.core.ui.welcome.presenter;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import app.shared.core.common.logging.Logger2;
import app.shared.core.ui.welcome.view.WelcomeView;

/**
 * The welcome screen's logic: the demo sign-in.
 */
public class WelcomePresenter {

    private static final String TAG = "WelcomePresenter";

    private WelcomeView view;

    public void attachView(WelcomeView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    /**
     * Signs into the demo account on the cloud; the view then opens the zones, or the screen of an
     * account without a camera, or shows the error. A view detached meanwhile is told nothing.
     */
    public void startDemoLogin() {
        M2Application.getSessionManager()
                .signIn(M2Application.getApiClient().getAuthApi().demoLogin())
                .subscribe(this::onSignedIn, this::onSignInError);
    }

    private void onSignedIn(boolean cameraLinked) {
        if (view == null) {
            return;
        }
        if (cameraLinked) {
            view.onExpandRequested();
        } else {
            view.onNoCameraLinked();
        }
    }

    private void onSignInError(Throwable error) {
        Logger2.error(TAG, "startDemoLogin()::Failed", error);
        if (view != null) {
            view.onLoginError(R.string.DemoLoginFailed);
        }
    }
}
