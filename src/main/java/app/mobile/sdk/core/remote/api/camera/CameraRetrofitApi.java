/*
 * Hands each CameraApi call to a proxy that Retrofit builds once from that interface, and returns
 * the proxy's Single or Completable as it is. Paths, queries and bodies come only from the
 * interface's annotations. Non-2xx answers, such as the 403 or 409 of a PTZ move, reach the
 * subscriber as errors.
 */
package app.mobile.sdk.core.remote.api.camera;

import com.norlenex.nubo.data.model.SupportedWizardModel;
import com.zenvalin.mobile_sdk.api.server.model.DeviceType;

import app.data.model.AddedCamera;
import app.data.model.capability.PtzCapability;
import app.data.model.capability.TalkCapability;

import core.mobile.app.data.model.MicrophoneStatus;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.Retrofit;

/** {@link CameraApi} over Retrofit. */
public class CameraRetrofitApi implements CameraApi {

    private final CameraApi api;

    public CameraRetrofitApi(Retrofit retrofit) {
        // Built once here and reused for every call, so the Retrofit's base URL and client stay
        // fixed for this object's life.
        api = retrofit.create(CameraApi.class);
    }

    @Override
    public Single<List<AddedCamera>> getCameras() {
        return api.getCameras();
    }

    @Override
    public Single<TalkCapability> getCapabilities(long cameraId) {
        return api.getCapabilities(cameraId);
    }

    @Override
    public Single<PtzCapability> getPtzCapabilities(long cameraId) {
        return api.getPtzCapabilities(cameraId);
    }

    @Override
    public Completable setCameraPtz(long cameraId, String command) {
        // The command becomes a path segment as given, so only the move names the interface lists
        // make sense here. An unknown name ends in an error of this Completable.
        return api.setCameraPtz(cameraId, command);
    }

    @Override
    public Single<MicrophoneStatus> getMicrophoneStatus(long cameraId) {
        return api.getMicrophoneStatus(cameraId);
    }

    @Override
    public Completable setMicrophoneStatus(long cameraId, MicrophoneStatus status) {
        return api.setMicrophoneStatus(cameraId, status);
    }

    @Override
    public Completable updateCameraArea(long cameraId, boolean enabled) {
        // The flag goes as a query parameter. For example, camera 5 with true requests
        // rest/v2.2/cameras/5/area?enabled=true against the base URL.
        return api.updateCameraArea(cameraId, enabled);
    }

    @Override
    public Completable refreshCameraArea(long cameraId, boolean force) {
        // Same shape as updateCameraArea but a POST, with force=true or force=false in the query.
        return api.refreshCameraArea(cameraId, force);
    }

    @Override
    public Single<List<SupportedWizardModel>> getSupportedWizardModels() {
        return api.getSupportedWizardModels();
    }

    @Override
    public Single<List<DeviceType>> getDeviceTypes() {
        return api.getDeviceTypes();
    }
}
