package com.zenvalin.mobile_sdk.nubo.network.api.camera.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model to store the secret configuration(s) for the camera's communications.
 */
public class SecretConfiguration
{
    /**
     * No getters, so it is only serialised out. Gson omits null secrets by default.
     */
    @SerializedName("cameraSecret")
    private String _cameraSecret;

    @SerializedName("clientSecret")
    private String _clientSecret;

    public SecretConfiguration(String cameraSecret, String clientSecret)
    {
        _cameraSecret = cameraSecret;
        _clientSecret = clientSecret;
    }
}
