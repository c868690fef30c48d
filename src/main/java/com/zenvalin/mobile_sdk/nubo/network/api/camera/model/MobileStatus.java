/*
 * Read-only snapshot of the camera's cellular connection that Gson fills from JSON; it has no
 * argument constructor and no setters.
 */
package com.zenvalin.mobile_sdk.nubo.network.api.camera.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model Class for mobile status information stored in response from the server through service calls.
 */
public class MobileStatus
{
    @SerializedName("connected")
    private boolean _connected;

    @SerializedName("network")
    private String _network;

    @SerializedName("networkState")
    private String _networkState;

    @SerializedName("networkType")
    private String _networkType;

    @SerializedName("state")
    private String _state;

    /**
     * An int, so a response without this key leaves it at 0, just as missing booleans read as
     * false.
     */
    @SerializedName("strengthPercentage")
    private int _strengthPercentage;

    public String getNetwork()
    {
        return _network;
    }

    public String getNetworkState()
    {
        return _networkState;
    }

    public String getNetworkType()
    {
        return _networkType;
    }

    public String getState()
    {
        return _state;
    }

    public int getStrengthPercentage()
    {
        return _strengthPercentage;
    }

    public boolean isConnected()
    {
        return _connected;
    }
}
