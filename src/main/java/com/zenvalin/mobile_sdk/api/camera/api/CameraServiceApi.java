package com.zenvalin.mobile_sdk.api.camera.api;

import com.zenvalin.mobile_sdk.api.camera.model.UpnpDeviceDescription;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The camera's local HTTP API: its UPnP device description, and the CGI calls that check the
 * camera's credentials and point the camera at the cloud (PnP).
 */
public interface CameraServiceApi {

    @GET("description.xml")
    Single<UpnpDeviceDescription> getUpnpDeviceDescription();

    /**
     * The description as the Alibi family serves it.
     */
    @GET("alibi/description.xml")
    Single<UpnpDeviceDescription> getUpnpAlibiDeviceDescription();

    /**
     * Answers 200 when the request's credentials are the camera's, 401 otherwise.
     */
    @GET("cgi-bin/device.cgi?action=getDeviceType")
    Call<ResponseBody> getDeviceType();

    /**
     * Tells the camera where to connect to the cloud (http or https, host, port and path), as which
     * camera and with which key, and how long to wait, in milliseconds, between tries.
     */
    @GET("cgi-bin/pnp.cgi?action=setConfig")
    Call<ResponseBody> setPnpSettings(@Query("path") String path,
                                      @Query("host") String host,
                                      @Query("port") int port,
                                      @Query("httpMode") int httpMode,
                                      @Query("cameraId") long cameraId,
                                      @Query("cameraKey") String cameraKey,
                                      @Query("retryTime") int retryTime);
}
