/*
 * Gson target for the add-camera response, exposing only the camera id.
 */
package com.zenvalin.mobile_sdk.api.server.model;

import com.google.gson.annotations.SerializedName;

public class Camera {

    /**
     * The initializer runs through the implicit no-arg constructor, so the id stays -1 when the
     * response lacks cameraId.
     */
    @SerializedName("cameraId")
    private long _cameraId = -1L;

    public long getCameraId() {
        return _cameraId;
    }

    @Override
    public String toString() {
        return "Camera{" + "_cameraId=" + _cameraId + '}';
    }
}
