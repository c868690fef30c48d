/*
 * Takes a Retrofit but builds nothing from it, since ConfigApi declares no calls.
 */
package app.mobile.sdk.core.remote.api.config;

import retrofit2.Retrofit;

/** {@link ConfigApi} over Retrofit. */
public class ConfigRetrofitApi implements ConfigApi {

    public ConfigRetrofitApi(Retrofit retrofit) {
    }
}
