package app.mobile.sdk.core.remote.api.deviceinfo;

import io.reactivex.Completable;

import retrofit2.http.GET;

/**
 * The cloud's device information calls, over the short-timeout client.
 */
public interface DeviceInfoApi {

    /** Completes when the cloud answers. */
    @GET("rest/v2.2/ping")
    Completable ping();
}
