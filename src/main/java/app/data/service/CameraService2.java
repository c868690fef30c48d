/*
 * Exposes a camera's cloud settings and capabilities as RxJava Singles and Completables, each
 * built from the API client at call time. No scheduler is set here, so callers choose where to
 * subscribe and observe.
 */
package app.data.service;

import com.norlenex.nubo.application.M2Application;

import app.camera.core.data.model.wifi.WifiCapabilities;
import app.data.model.AddedCamera;
import app.data.model.capability.PtzCapability;
import app.data.model.capability.TalkCapability;
import app.mobile.sdk.core.remote.api.camera.CameraApi;

import core.mobile.app.data.model.MicrophoneStatus;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * A camera's settings and capabilities on the cloud.
 */
public class CameraService2 {

    /**
     * Wi-Fi capabilities come from the Wi-Fi API, not the camera API that the other methods use.
     */
    public Single<WifiCapabilities> getWifiCapabilities(AddedCamera camera) {
        return M2Application.getApiClient().getWifiApi().getWifiCapabilities(camera.getId());
    }

    public Single<TalkCapability> getCapabilities(AddedCamera camera) {
        return api().getCapabilities(camera.getId());
    }

    public Single<PtzCapability> getPtzCapabilities(AddedCamera camera) {
        return api().getPtzCapabilities(camera.getId());
    }

    /** Whether the camera's microphone is on. */
    public Single<MicrophoneStatus> getMicrophoneStatus(long cameraId) {
        return api().getMicrophoneStatus(cameraId);
    }

    /** Turns the camera's microphone on or off. */
    public Completable setMicrophoneStatus(long cameraId, boolean enabled) {
        // The on/off flag is sent wrapped in a MicrophoneStatus body.
        return api().setMicrophoneStatus(cameraId, new MicrophoneStatus(enabled));
    }

    /**
     * Looked up on each call rather than held in a field, so every call asks M2Application for the
     * client anew.
     */
    private static CameraApi api() {
        return M2Application.getApiClient().getCameraApi();
    }
}
