/*
 * Hands the two profile calls of ProfileApi to a proxy that Retrofit builds once from that
 * interface.
 */
package app.mobile.sdk.core.remote.api.profile;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.Retrofit;

/** {@link ProfileApi} over Retrofit. */
public class ProfileRetrofitApi implements ProfileApi {

    private final ProfileApi api;

    public ProfileRetrofitApi(Retrofit retrofit) {
        api = retrofit.create(ProfileApi.class);
    }

    @Override
    public Single<UserProfile> getProfile() {
        return api.getProfile();
    }

    @Override
    public Completable setCountry(String countryCode) {
        // Sent form-encoded in the PUT body. For example, "DE" goes as country=DE.
        return api.setCountry(countryCode);
    }
}
