package app.data.service;

import com.norlenex.nubo.application.M2Application;

import app.camera.core.data.model.wifi.WifiCapabilities;
import app.data.model.AddedCamera;

import io.reactivex.Single;

/**
 * A camera's settings and capabilities on the cloud.
 */
public class CameraService2 {

    public Single<WifiCapabilities> getWifiCapabilities(AddedCamera camera) {
        return M2Application.getApiClient().getWifiApi().getWifiCapabilities(camera.getId());
    }
}
