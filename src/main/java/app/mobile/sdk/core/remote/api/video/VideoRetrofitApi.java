/*
 * Takes a Retrofit but builds nothing from it, since VideoApi declares no calls.
 */
package app.mobile.sdk.core.remote.api.video;

import retrofit2.Retrofit;

/** {@link VideoApi} over Retrofit. */
public class VideoRetrofitApi implements VideoApi {

    public VideoRetrofitApi(Retrofit retrofit) {
    }
}
