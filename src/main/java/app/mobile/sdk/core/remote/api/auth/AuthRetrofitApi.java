/*
 * Hands each AuthApi call to a proxy that Retrofit builds from that interface, and returns the
 * proxy's own Single or Completable unchanged. The proxy is built once, when this object is built,
 * and every method here only passes its arguments through.
 */
package app.mobile.sdk.core.remote.api.auth;

import app.helpdesk.HelpdeskAccess;
import app.session.UserSession;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.Retrofit;

/** {@link AuthApi} over Retrofit. */
public class AuthRetrofitApi implements AuthApi {

    private final AuthApi api;

    public AuthRetrofitApi(Retrofit retrofit) {
        // Retrofit builds the proxy from AuthApi's declarations. Base URL, client and call adapter
        // all come from the given Retrofit.
        api = retrofit.create(AuthApi.class);
    }

    @Override
    public Single<UserSession> login(String email, String password) {
        return api.login(email, password);
    }

    @Override
    public Single<UserSession> demoLogin() {
        return api.demoLogin();
    }

    @Override
    public Single<Boolean> verifyPassword(String password) {
        return api.verifyPassword(password);
    }

    @Override
    public Completable changeEmail(String email) {
        return api.changeEmail(email);
    }

    @Override
    public Completable changePassword(String password) {
        return api.changePassword(password);
    }

    @Override
    public Completable setHelpdeskAccess(HelpdeskAccess access) {
        return api.setHelpdeskAccess(access);
    }
}
