/*
 * Takes a Retrofit but builds nothing from it, since CameraRepository declares no calls.
 */
package app.mobile.sdk.core.remote.api.repository;

import retrofit2.Retrofit;

/** {@link CameraRepository} over Retrofit. */
public class SessionRetrofitApi implements CameraRepository {

    public SessionRetrofitApi(Retrofit retrofit) {
    }
}
