package app.mobile.sdk.core.remote.api.wifi;

import com.norlenex.nubo.data.model.WifiStatus;

import app.camera.core.data.model.wifi.WifiCapabilities;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The cloud's calls for a camera's Wi-Fi. Each change answers with the camera's Wi-Fi state
 * after it.
 */
public interface WifiApi {

    /** The camera's Wi-Fi state and the network it is connected to. */
    @GET("rest/v2.2/cameras/{cameraId}/wifi")
    Single<WifiStatus> getWifiStatus(@Path("cameraId") long cameraId);

    @GET("rest/v2.2/cameras/{cameraId}/wifi/capabilities")
    Single<WifiCapabilities> getWifiCapabilities(@Path("cameraId") long cameraId);

    /** Has the camera scan: the networks it sees, and those it knows. */
    @GET("rest/v2.2/cameras/{cameraId}/wifi/networks")
    Single<List<WifiStatus>> getNetworks(@Path("cameraId") long cameraId);

    @FormUrlEncoded
    @PUT("rest/v2.2/cameras/{cameraId}/wifi")
    Single<WifiStatus> setWifiEnabled(@Path("cameraId") long cameraId, @Field("wifiEnabled") boolean enabled);

    /**
     * Has the camera join a new network; 404 when the camera does not see it, 403 when the
     * password is wrong.
     */
    @FormUrlEncoded
    @POST("rest/v2.2/cameras/{cameraId}/wifi/networks")
    Single<WifiStatus> connect(@Path("cameraId") long cameraId, @Field("networkId") String networkId,
                               @Field("password") String password);

    /** Has the camera join a network it knows. */
    @POST("rest/v2.2/cameras/{cameraId}/wifi/networks/{networkId}/connect")
    Single<WifiStatus> reconnect(@Path("cameraId") long cameraId, @Path("networkId") String networkId);

    /** Has the camera forget a network; 409 for the last one it knows. */
    @DELETE("rest/v2.2/cameras/{cameraId}/wifi/networks/{networkId}")
    Single<WifiStatus> forget(@Path("cameraId") long cameraId, @Path("networkId") String networkId);
}
