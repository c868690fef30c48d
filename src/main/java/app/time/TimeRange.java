/*
 * Gson-serialized pair of UTC timestamp strings spanning the 24 hours up to a given
 * epoch-millisecond instant.
 */
package app.time;

import com.zenvalin.mobile_sdk.camera_core.util.Utils;
import com.google.gson.annotations.SerializedName;

public class TimeRange {
    private static final long DAY_MILLIS = 86400000L;

    @SerializedName("maxTimestamp")
    private final String maxTimestamp;

    @SerializedName("minTimestamp")
    private final String minTimestamp;

    // Covers the day that ends at the given timestamp
    public TimeRange(long timestamp) {
        this.maxTimestamp = Utils.msToUtc(timestamp);
        // 86,400,000 ms is 24 hours, so for a timestamp of 172,800,000 the minimum is built from
        // 86,400,000.
        this.minTimestamp = Utils.msToUtc(timestamp - DAY_MILLIS);
    }
}
