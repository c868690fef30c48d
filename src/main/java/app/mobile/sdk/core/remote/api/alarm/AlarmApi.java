package app.mobile.sdk.core.remote.api.alarm;

import io.reactivex.Completable;

import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The cloud's alarm calls: arming a camera.
 */
public interface AlarmApi {

    /** Arms the camera (it reports its events) or disarms it. */
    @PUT("rest/v2.2/cameras/{cameraId}/arm")
    Completable setArmMode(@Path("cameraId") long cameraId, @Query("armed") boolean armed);
}
