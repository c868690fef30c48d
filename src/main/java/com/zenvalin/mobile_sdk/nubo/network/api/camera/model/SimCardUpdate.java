package com.zenvalin.mobile_sdk.nubo.network.api.camera.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model Class for sim card update configuration to be sent to the server through service calls.
 *
 * Update sim card information includes only apn and status fields.
 */

public class SimCardUpdate
{
    /**
     * Gson writes every non-static APN field, credentials and ranges included, and omits nulls.
     */
    @SerializedName("apn")
    private AccessPointName _apn;

    /**
     * Expected to be one of the SimStatus strings.
     */
    @SerializedName("status")
    private String _status;

    public SimCardUpdate(AccessPointName apn, String status)
    {
        _apn = apn;
        _status = status;
    }

    public AccessPointName getApn()
    {
        return _apn;
    }

    public String getStatus()
    {
        return _status;
    }
}
