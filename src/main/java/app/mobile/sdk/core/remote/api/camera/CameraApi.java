package app.mobile.sdk.core.remote.api.camera;

import com.norlenex.nubo.data.model.SupportedWizardModel;
import com.zenvalin.mobile_sdk.api.server.model.DeviceType;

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

    /** The kinds of camera that the account may add with the wizard. */
    @GET("rest/v2.2/wizard/models")
    Single<List<SupportedWizardModel>> getSupportedWizardModels();

    /** The camera models (device types) that the cloud knows. */
    @GET("rest/v2.3/deviceTypes")
    Single<List<DeviceType>> getDeviceTypes();
}
