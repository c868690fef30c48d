/*
 * Gson target for one recording chunk; its timestamps come from the dates and the closed flag,
 * with -1 meaning a date is missing.
 */
package com.zenvalin.mobile_sdk.api.server.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Recording {

    private static final long INVALID_TIMESTAMP = -1L;

    @SerializedName("cameraId")
    public long cameraId;

    @SerializedName("closed")
    private Boolean _closed;

    @SerializedName("endTime")
    private Date _endTime;

    @SerializedName("recordingId")
    public int recordingId;

    @SerializedName("startTime")
    private Date _startTime;

    @SerializedName("urls")
    public Urls urls;

    /**
     * An ongoing recording reports the current time, so the value grows between calls; otherwise
     * it is the end date in milliseconds, or -1 when the date is absent.
     */
    public long getEndTimestamp() {
        if(isOngoing()) {
            return System.currentTimeMillis();
        }

        return _endTime != null ? _endTime.getTime() : INVALID_TIMESTAMP;
    }

    public long getStartTimestamp() {
        return _startTime != null ? _startTime.getTime() : INVALID_TIMESTAMP;
    }

    /**
     * Example: closed false gives true; closed true or missing gives false.
     */
    public boolean isOngoing() {
        // _closed == null means false, as unknown statuses are regarded as false
        return _closed != null && !_closed;
    }
}
