package app.mobile.sdk.core.remote.api.camera;

import app.data.model.AddedCamera;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.Retrofit;

/** {@link CameraApi} over Retrofit. */
public class CameraRetrofitApi implements CameraApi {

    private final CameraApi api;

    public CameraRetrofitApi(Retrofit retrofit) {
        api = retrofit.create(CameraApi.class);
    }

    @Override
    public Single<List<AddedCamera>> getCameras() {
        return api.getCameras();
    }

    @Override
    public Completable updateCameraArea(long cameraId, boolean enabled) {
        return api.updateCameraArea(cameraId, enabled);
    }

    @Override
    public Completable refreshCameraArea(long cameraId, boolean force) {
        return api.refreshCameraArea(cameraId, force);
    }
}
