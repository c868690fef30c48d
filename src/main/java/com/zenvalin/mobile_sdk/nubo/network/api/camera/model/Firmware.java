package com.zenvalin.mobile_sdk.nubo.network.api.camera.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model Class for firmware information stored in response from the server through service calls.
 */
public class Firmware
{
    /**
     * Set only by Gson. Null if the response has no "version".
     */
    @SerializedName("version")
    private String _version;

    public String getVersion()
    {
        return _version;
    }
}
