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

import retrofit2.http.Body;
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

    /** What the camera can do: talk back, pan, tilt and zoom. */
    @GET("rest/v2.2/cameras/{cameraId}/capabilities")
    Single<TalkCapability> getCapabilities(@Path("cameraId") long cameraId);

    /** Which of the PTZ moves the camera makes. */
    @GET("rest/v2.2/cameras/{cameraId}/capabilities/ptz")
    Single<PtzCapability> getPtzCapabilities(@Path("cameraId") long cameraId);

    /**
     * Moves the camera one step: Left, Right, Up, Down, In or Out. The cloud refuses (HTTP 403) a
     * user without PTZ rights, and (HTTP 409) a move that the camera does not make.
     */
    @POST("rest/v2.2/cameras/{cameraId}/ptz/{command}")
    Completable setCameraPtz(@Path("cameraId") long cameraId, @Path("command") String command);

    /** Whether the camera's microphone is on. */
    @GET("rest/v2.2/cameras/{cameraId}/microphone")
    Single<MicrophoneStatus> getMicrophoneStatus(@Path("cameraId") long cameraId);

    /** Turns the camera's microphone on or off. */
    @PUT("rest/v2.2/cameras/{cameraId}/microphone")
    Completable setMicrophoneStatus(@Path("cameraId") long cameraId, @Body MicrophoneStatus status);

    /** Turns the camera's use of its zone's area on or off. */
    @PUT("rest/v2.2/cameras/{cameraId}/area")
    Completable updateCameraArea(@Path("cameraId") long cameraId, @Query("enabled") boolean enabled);

    /** Hands the camera its zone's current area again; with force also when its use is off. */
    @POST("rest/v2.2/cameras/{cameraId}/area/refresh")
    Completable refreshCameraArea(@Path("cameraId") long cameraId, @Query("force") boolean force);

    /** The kinds of camera that the account may add with the wizard. */
    @GET("rest/v2.2/wizard/models")
    Single<List<SupportedWizardModel>> getSupportedWizardModels();

    /** The camera models (device types) that the cloud knows. */
    @GET("rest/v2.3/deviceTypes")
    Single<List<DeviceType>> getDeviceTypes();
}
