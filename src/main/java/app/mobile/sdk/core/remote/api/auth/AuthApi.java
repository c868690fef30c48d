package app.mobile.sdk.core.remote.api.auth;

import app.session.UserSession;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The cloud's sign-in calls. Each answers with the new session; a wrong e-mail or password is an
 * HTTP error whose body names the cause.
 */
public interface AuthApi {

    @FormUrlEncoded
    @POST("rest/v2.2/auth/login")
    Single<UserSession> login(@Field("email") String email, @Field("password") String password);

    /** Signs into the demo account. */
    @POST("rest/v2.2/auth/demo")
    Single<UserSession> demoLogin();
}
