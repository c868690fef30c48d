/*
 * Read-only Gson target for a camera login, returned by both the per-camera and the
 * per-device-type credential endpoints; getters return null when a key is missing.
 */
package com.zenvalin.mobile_sdk.api.server.model;

import com.google.gson.annotations.SerializedName;

public final class CameraCredentials {

    @SerializedName("cloudManagedCredentials")
    private boolean _cloudManagedCredentials;

    @SerializedName("password")
    private String _password;

    @SerializedName("username")
    private String _username;

    public String getPassword() {
        return _password;
    }

    public String getUsername() {
        return _username;
    }

    public boolean isCloudManagedCredentials() {
        return _cloudManagedCredentials;
    }
}
