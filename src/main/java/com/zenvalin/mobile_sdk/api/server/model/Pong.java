/*
 * Gson target for the ping reply, holding the server's response string.
 */
package com.zenvalin.mobile_sdk.api.server.model;

import com.google.gson.annotations.SerializedName;

public class Pong {

    @SerializedName("response")
    public String response;

}
