package app.mobile.sdk.core.remote.api.deviceinfo;

import retrofit2.Retrofit;

/** {@link DeviceInfoApi} over Retrofit. */
public class DeviceInfoRetrofitApi implements DeviceInfoApi {

    public DeviceInfoRetrofitApi(Retrofit retrofit) {
    }
}
