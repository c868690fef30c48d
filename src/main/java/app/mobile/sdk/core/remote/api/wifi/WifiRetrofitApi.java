/*
 * Hands each WifiApi call to a proxy that Retrofit builds once from that interface, and returns
 * its Single unchanged. Each change answers with the camera's Wi-Fi state. Refusals such as 403,
 * 404 or 409 fail the Single instead.
 */
package app.mobile.sdk.core.remote.api.wifi;

import com.norlenex.nubo.data.model.WifiStatus;

import app.camera.core.data.model.wifi.WifiCapabilities;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Retrofit;

/** {@link WifiApi} over Retrofit. */
public class WifiRetrofitApi implements WifiApi {

    private final WifiApi api;

    public WifiRetrofitApi(Retrofit retrofit) {
        api = retrofit.create(WifiApi.class);
    }

    @Override
    public Single<WifiStatus> getWifiStatus(long cameraId) {
        return api.getWifiStatus(cameraId);
    }

    @Override
    public Single<WifiCapabilities> getWifiCapabilities(long cameraId) {
        return api.getWifiCapabilities(cameraId);
    }

    @Override
    public Single<List<WifiStatus>> getNetworks(long cameraId) {
        return api.getNetworks(cameraId);
    }

    @Override
    public Single<WifiStatus> setWifiEnabled(long cameraId, boolean enabled) {
        // Sent form-encoded in the PUT body, as wifiEnabled=true or wifiEnabled=false.
        return api.setWifiEnabled(cameraId, enabled);
    }

    @Override
    public Single<WifiStatus> connect(long cameraId, String networkId, String password) {
        // The network id and password go as form fields in the POST body, not in the URL.
        return api.connect(cameraId, networkId, password);
    }

    @Override
    public Single<WifiStatus> reconnect(long cameraId, String networkId) {
        // Here the network id is a path segment, which Retrofit encodes, so ids with spaces or
        // slashes still form one segment.
        return api.reconnect(cameraId, networkId);
    }

    @Override
    public Single<WifiStatus> forget(long cameraId, String networkId) {
        return api.forget(cameraId, networkId);
    }
}
