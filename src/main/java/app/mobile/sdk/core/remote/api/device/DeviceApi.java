package app.mobile.sdk.core.remote.api.device;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The cloud's calls about the devices themselves: their firmware.
 */
public interface DeviceApi {

    /**
     * The ids of the account's cameras for which the cloud has a newer firmware; offline cameras,
     * which cannot take it now, only when asked for.
     */
    @GET("rest/v2.2/cameras/firmware/upgradable")
    Single<List<Long>> getUpgradableCameraIds(@Query("includeOffline") boolean includeOffline);

    /** Starts the firmware upgrade of a camera. */
    @POST("rest/v2.2/cameras/{cameraId}/firmware/upgrade")
    Completable upgradeFirmware(@Path("cameraId") long cameraId);
}
