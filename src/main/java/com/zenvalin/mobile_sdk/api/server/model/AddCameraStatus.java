/*
 * Gson target for one addition-status poll; status and subStatus hold AddStatus and AddSubStatus
 * strings, and the times stay unparsed strings.
 */
package com.zenvalin.mobile_sdk.api.server.model;

import com.google.gson.annotations.SerializedName;

public class AddCameraStatus {

    @SerializedName("accountId")
    public long _accountId;

    @SerializedName("cameraId")
    public long _cameraId;

    @SerializedName("endTime")
    public String _endTime;

    @SerializedName("macAddress")
    public String _macAddress;

    @SerializedName("startTime")
    public String _startTime;

    @SerializedName("status")
    @AddStatus
    public String _status;

    @SerializedName("subStatus")
    @AddSubStatus
    public String _subStatus;

}
