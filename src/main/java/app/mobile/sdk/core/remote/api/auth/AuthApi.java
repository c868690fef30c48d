package app.mobile.sdk.core.remote.api.auth;

import app.helpdesk.HelpdeskAccess;
import app.session.UserSession;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * The cloud's sign-in and account calls. Sign-in answers with the new session; a wrong e-mail or
 * password is an HTTP error whose body names the cause. The account calls act on the signed-in
 * account.
 */
public interface AuthApi {

    @FormUrlEncoded
    @POST("rest/v2.2/auth/login")
    Single<UserSession> login(@Field("email") String email, @Field("password") String password);

    /** Signs into the demo account. */
    @POST("rest/v2.2/auth/demo")
    Single<UserSession> demoLogin();

    /** Whether the password is the account's. */
    @FormUrlEncoded
    @POST("rest/v2.2/account/password/verify")
    Single<Boolean> verifyPassword(@Field("password") String password);

    /** The next sign-in takes the new address; one that another account has is refused (409). */
    @FormUrlEncoded
    @PUT("rest/v2.2/account/email")
    Completable changeEmail(@Field("email") String email);

    @FormUrlEncoded
    @PUT("rest/v2.2/account/password")
    Completable changePassword(@Field("password") String password);

    /** Lets the helpdesk into the account, or not, until the given time. */
    @PUT("rest/v2.2/account/helpdesk")
    Completable setHelpdeskAccess(@Body HelpdeskAccess access);

    /** @param expirationDate the end of the access, as yyyy-MM-dd'T'HH:mm:ss.SSSZ */
    default Completable setSupportAccess(boolean allowed, String expirationDate) {
        return setHelpdeskAccess(new HelpdeskAccess(allowed, expirationDate));
    }
}
