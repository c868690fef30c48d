/*
 * Takes a Retrofit but builds nothing from it, since StreamApi declares no calls.
 */
package app.mobile.sdk.core.remote.api.stream;

import retrofit2.Retrofit;

/** {@link StreamApi} over Retrofit. */
public class StreamRetrofitApi implements StreamApi {

    public StreamRetrofitApi(Retrofit retrofit) {
    }
}
