package app.mobile.sdk.core.remote.api.auth;

import app.session.UserSession;

import io.reactivex.Single;

import retrofit2.Retrofit;

/** {@link AuthApi} over Retrofit. */
public class AuthRetrofitApi implements AuthApi {

    private final AuthApi api;

    public AuthRetrofitApi(Retrofit retrofit) {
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
}
