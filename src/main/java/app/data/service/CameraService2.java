package app.data.service;

import app.api.ServiceLocator;
import app.camera.core.data.model.wifi.WifiCapabilities;
import app.data.model.AddedCamera;

import io.reactivex.Single;

/**
 * What a camera can do, asked of the cloud.
 */
public class CameraService2 {

    private final ServiceLocator api;

    public CameraService2(ServiceLocator api) {
        this.api = api;
    }

    public Single<WifiCapabilities> getWifiCapabilities(AddedCamera camera) {
        return api.getWifiApi().getWifiCapabilities(camera.getId());
    }
}
