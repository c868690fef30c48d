package app.data.model;

import com.google.gson.annotations.SerializedName;
import com.zenvalin.mobile_sdk.camera_core.util.Utils;

import java.text.ParseException;

/**
 * One of a camera's recordings, as the cloud gives it: its id and the time it spans (in the form
 * of app.time.TimeRange).
 */
public class Recording {

    @SerializedName("id")
    private long id;

    @SerializedName("startTime")
    private String startTime;

    @SerializedName("endTime")
    private String endTime;

    public long getId() {
        return id;
    }

    /** Its start, in milliseconds since 1970. */
    public long getStartTime() throws ParseException {
        return Utils.utcToMs(startTime);
    }

    /** Its end, in milliseconds since 1970. */
    public long getEndTime() throws ParseException {
        return Utils.utcToMs(endTime);
    }
}
