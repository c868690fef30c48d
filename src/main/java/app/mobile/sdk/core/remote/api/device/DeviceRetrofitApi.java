/*
 * Hands the two firmware calls of DeviceApi to a proxy that Retrofit builds once from that
 * interface, and returns its Single or Completable unchanged.
 */
package app.mobile.sdk.core.remote.api.device;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.Retrofit;

/** {@link DeviceApi} over Retrofit. */
public class DeviceRetrofitApi implements DeviceApi {

    private final DeviceApi api;

    public DeviceRetrofitApi(Retrofit retrofit) {
        api = retrofit.create(DeviceApi.class);
    }

    @Override
    public Single<List<Long>> getUpgradableCameraIds(boolean includeOffline) {
        // The flag goes as the query includeOffline=true or includeOffline=false. An empty list
        // means no camera can be upgraded.
        return api.getUpgradableCameraIds(includeOffline);
    }

    @Override
    public Completable upgradeFirmware(long cameraId) {
        return api.upgradeFirmware(cameraId);
    }
}
