/*
 * Hands the ping of DeviceInfoApi to a proxy that Retrofit builds once.
 */
package app.mobile.sdk.core.remote.api.deviceinfo;

import io.reactivex.Completable;

import retrofit2.Retrofit;

/** {@link DeviceInfoApi} over Retrofit. */
public class DeviceInfoRetrofitApi implements DeviceInfoApi {

    private final DeviceInfoApi api;

    public DeviceInfoRetrofitApi(Retrofit retrofit) {
        api = retrofit.create(DeviceInfoApi.class);
    }

    @Override
    public Completable ping() {
        // Completes on any 2xx answer and fails otherwise, or when the client's timeouts run out.
        return api.ping();
    }
}
