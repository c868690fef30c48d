package app.mobile.sdk.core.remote.api.profile;

import retrofit2.Retrofit;

/** {@link ProfileApi} over Retrofit. */
public class ProfileRetrofitApi implements ProfileApi {

    public ProfileRetrofitApi(Retrofit retrofit) {
    }
}
