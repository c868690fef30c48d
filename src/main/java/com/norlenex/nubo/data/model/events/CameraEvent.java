/*
 * Holds one camera event and carries it between Android components as a Parcel. writeToParcel
 * writes the four fields in declaration order, and CREATOR reads them back in that same order into
 * the constructor. getDate turns the millisecond timestamp into a Date.
 */
package com.norlenex.nubo.data.model.events;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Something a camera recorded (a motion, a sound, a doorbell ring), as the cloud gives it.
 */
public class CameraEvent implements Parcelable {

    private long id;
    private long cameraId;
    private String eventType;
    /** When it happened, in ms since the epoch. */
    private long timestamp;

    public CameraEvent(long id, long cameraId, String eventType, long timestamp) {
        this.id = id;
        this.cameraId = cameraId;
        this.eventType = eventType;
        this.timestamp = timestamp;
    }

    public long getId() {
        return id;
    }

    public long getCameraId() {
        return cameraId;
    }

    public String getEventType() {
        return eventType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Builds a new Date on each call, so a caller that changes it leaves the event unchanged.
     */
    public Date getDate() {
        return new Date(timestamp);
    }

    @Override
    public String toString() {
        return "CameraEvent{" + id + ", camera " + cameraId + ", " + eventType + ", " + timestamp + "}";
    }

    @Override
    public int describeContents() {
        // 0 because the event holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This write order must match the read order in createFromParcel, and a new field must go
        // at the same position in both.
        out.writeLong(id);
        out.writeLong(cameraId);
        out.writeString(eventType);
        out.writeLong(timestamp);
    }

    public static final Creator<CameraEvent> CREATOR = new Creator<CameraEvent>() {
        @Override
        public CameraEvent createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads fill id, cameraId,
            // eventType and timestamp in the order they were written.
            return new CameraEvent(in.readLong(), in.readLong(), in.readString(), in.readLong());
        }

        @Override
        public CameraEvent[] newArray(int size) {
            return new CameraEvent[size];
        }
    };
}
