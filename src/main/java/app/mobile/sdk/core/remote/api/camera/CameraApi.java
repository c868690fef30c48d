package app.mobile.sdk.core.remote.api.camera;

import app.data.model.AddedCamera;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The cloud's camera calls.
 */
public interface CameraApi {

    /** The cameras of the signed-in account. */
    @GET("rest/v2.2/cameras")
    Single<List<AddedCamera>> getCameras();

    /** Turns the camera's use of its zone's area on or off. */
    @PUT("rest/v2.2/cameras/{cameraId}/area")
    Completable updateCameraArea(@Path("cameraId") long cameraId, @Query("enabled") boolean enabled);

    /** Hands the camera its zone's current area again; with force also when its use is off. */
    @POST("rest/v2.2/cameras/{cameraId}/area/refresh")
    Completable refreshCameraArea(@Path("cameraId") long cameraId, @Query("force") boolean force);
}
