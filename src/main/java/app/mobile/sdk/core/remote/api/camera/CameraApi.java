package app.mobile.sdk.core.remote.api.camera;

import app.data.model.AddedCamera;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;

/**
 * The cloud's camera calls.
 */
public interface CameraApi {

    /** The cameras of the signed-in account. */
    @GET("rest/v2.2/cameras")
    Single<List<AddedCamera>> getCameras();
}
