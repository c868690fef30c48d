package com.zenvalin.mobile_sdk.nubo.network.api.camera.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model Class for device serial number information stored in response from the server through service calls.
 */
public class Device
{
    /**
     * Maps the "serialNumber" JSON field.
     */
    @SerializedName("serialNumber")
    private String _serialNumber;

    public Device(String serialNumber)
    {
        _serialNumber = serialNumber;
    }

    public String getSerialNumber()
    {
        return _serialNumber;
    }

    /**
     * Labelled "DeviceSerialNumberResponse", not Device, in logs.
     */
    @Override
    public String toString() {
        return "DeviceSerialNumberResponse{" +
            "_serialNumber='" + _serialNumber + '\'' +
            '}';
    }
}
