/*
 * Retrofit declarations for the camera's CGI endpoints: listing network interfaces, scanning for
 * Wi-Fi, reading the Network and WLan configuration, and writing a new wireless station setup. The
 * paths are relative, so each one resolves against the base URL of the Retrofit instance. Methods
 * that return Call are run with callbacks, and methods that return Single go through the RxJava
 * adapter.
 */
package com.zenvalin.mobile_sdk.doorbell.network.cgi;

import io.reactivex.Single;

import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CameraServiceApi {
    @GET("cgi-bin/netApp.cgi?action=getInterfaces")
    Call<ResponseBody> getNetworkInterfaces();

    @GET("cgi-bin/wlan.cgi?action=scanWlanDevices")
    Single<ResponseBody> scanAvailableNetworks();

    @GET("cgi-bin/configManager.cgi?action=getConfig&name=Network")
    Single<Response> getNetworkConfig();

    @GET("cgi-bin/configManager.cgi?action=getConfig&name=WLan")
    Single<ResponseBody> getWlanConfig();

    /**
     * The fixed flags in the path switch on the eth2 wireless link. Retrofit appends the SSID,
     * encryption and first key as extra URL-encoded query parameters after them.
     */
    @POST("cgi-bin/configManager.cgi?action=setConfig&WLan.eth2.Enable=true&" +
            "WLan.eth2.LinkEnable=true&WLan.eth2.KeyFlag=true&WLan.eth2.ConnectEnable=true")
    Call<ResponseBody> setNetworkConfig(@Query("WLan.eth2.SSID")
                                      String essid,
                              @Query("WLan.eth2.Encryption")
                                      String encryption,
                              @Query("WLan.eth2.Keys[0]")
                                      String password);
}
