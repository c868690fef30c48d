package app.api;

import com.norlenex.nubo.application.M2Application;
import com.zenvalin.mobile_sdk.token_provider.AccessTokenProvider;

import app.session.UserSession;

/**
 * Hands the SDK (and the app's own API clients) the access token of the signed-in session; null
 * before sign-in.
 */
public class CameraApiProvider implements AccessTokenProvider {

    @Override
    public String getAccessToken() {
        UserSession session = M2Application.getUserSession();
        return session == null ? null : session.getAccessToken();
    }
}
