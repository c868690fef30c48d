/*
 * Takes a Retrofit but builds nothing from it, since StatusApi declares no calls.
 */
package app.mobile.sdk.core.remote.api.status;

import retrofit2.Retrofit;

/** {@link StatusApi} over Retrofit. */
public class StatusRetrofitApi implements StatusApi {

    public StatusRetrofitApi(Retrofit retrofit) {
    }
}
