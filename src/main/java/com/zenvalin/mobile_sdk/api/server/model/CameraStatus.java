/*
 * Immutable snapshot from a camera status poll: the online flag, whether a password is known, and
 * the PasswordStatus and LastConnectionResult strings.
 */
package com.zenvalin.mobile_sdk.api.server.model;

import com.google.gson.annotations.SerializedName;

public class CameraStatus {

    @SerializedName("cameraId")
    public final long cameraId;

    @SerializedName("lastConnectionResult")
    @LastConnectionResult
    public final String lastConnectionResult;

    @SerializedName("online")
    public final boolean online;

    @SerializedName("passwordKnown")
    public final boolean passwordKnown;

    @SerializedName("passwordStatus")
    @PasswordStatus
    public final String passwordStatus;

    /**
     * Gson does not call this constructor when parsing; it serves code that builds an instance
     * directly.
     */
    public CameraStatus(long cameraId, boolean online, boolean passwordKnown, String passwordStatus, String lastConnectionResult) {
        this.cameraId = cameraId;
        this.online = online;
        this.passwordKnown = passwordKnown;
        this.passwordStatus = passwordStatus;
        this.lastConnectionResult = lastConnectionResult;
    }
}
