package com.zenvalin.mobile_sdk.nubo.network.api.camera.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model Class for mobile range information stored in response from the server through service calls.
 */
public class Range
{
    /**
     * Bounds are kept as the strings sent, with no parsing or ordering check.
     */
    @SerializedName("start")
    private String _start;

    @SerializedName("end")
    private String _end;

    public Range(String start, String end)
    {
        _start = start;
        _end = end;
    }

    public String getEnd()
    {
        return _end;
    }

    public String getStart()
    {
        return _start;
    }
}
