/*
 * Takes a Retrofit but builds nothing from it, since PhotoApi declares no calls.
 */
package app.mobile.sdk.core.remote.api.photo;

import retrofit2.Retrofit;

/** {@link PhotoApi} over Retrofit. */
public class PhotoRetrofitApi implements PhotoApi {

    public PhotoRetrofitApi(Retrofit retrofit) {
    }
}
