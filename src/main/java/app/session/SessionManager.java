package app.session;

import com.norlenex.nubo.application.M2Application;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Starts the user's session with the cloud.
 */
public class SessionManager {

    /**
     * Signs in through the given request: its session becomes the app's, then the account's
     * cameras are loaded. Emits, on the main thread, whether the account has a camera.
     */
    public Single<Boolean> signIn(Single<UserSession> request) {
        return request
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(session -> M2Application.getInstance().setSession(session))
                .flatMap(session -> M2Application.getDeviceRepository().getCameras().firstOrError())
                .map(cameras -> !cameras.isEmpty());
    }

    /** The signed-in user's session; null before sign-in. */
    public UserSession getCurrentUser() {
        return M2Application.getUserSession();
    }
}
