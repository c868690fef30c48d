package app.mobile.sdk.core.remote.api.profile;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PUT;

/**
 * The cloud's profile calls: the signed-in account's details.
 */
public interface ProfileApi {

    @GET("rest/v2.2/account/profile")
    Single<UserProfile> getProfile();

    /** @param countryCode an ISO 3166 country code, such as "DE" */
    @FormUrlEncoded
    @PUT("rest/v2.2/account/profile")
    Completable setCountry(@Field("country") String countryCode);
}
