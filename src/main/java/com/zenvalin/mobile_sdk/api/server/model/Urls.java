/*
 * URL holder shared by LiveStream and Recording; each field maps one URL kind, and any kind absent
 * from the response stays null.
 */
package com.zenvalin.mobile_sdk.api.server.model;

import com.google.gson.annotations.SerializedName;

public class Urls {

    @SerializedName("audioPushHttp")
    public String audioPushHttp;

    @SerializedName("audioPushHttps")
    public String audioPushHttps;

    @SerializedName("mp4Http")
    public String mp4Http;

    @SerializedName("mp4Https")
    public String mp4Https;

    @SerializedName("rtsp")
    public String rtsp;

    @SerializedName("rtspHttp")
    public String rtspHttp;

    @SerializedName("rtspHttps")
    public String rtspHttps;
}
