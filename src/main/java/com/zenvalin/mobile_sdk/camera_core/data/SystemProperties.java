/*
 * Holds an immutable name, zone id and camera id that Camera carries, and moves them through
 * Android Parcels as one string followed by two longs.
 */
package com.zenvalin.mobile_sdk.camera_core.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SystemProperties implements Parcelable {
    public static final Parcelable.Creator<SystemProperties> CREATOR = new Parcelable.Creator<SystemProperties>() {
        @Override
        public SystemProperties createFromParcel(Parcel in) {
            return new SystemProperties(in);
        }

        @Override
        public SystemProperties[] newArray(int size) {
            return new SystemProperties[size];
        }
    };
    private final long _cameraId;
    private final String _name;
    private final long _zoneId;

    /**
     * Takes zoneId before cameraId, which differs from the field declaration order; callers must
     * keep this argument order, because both are longs and the compiler cannot catch a swap.
     */
    public SystemProperties(String name, long zoneId, long cameraId) {
        _name = name;
        _zoneId = zoneId;
        _cameraId = cameraId;
    }

    /**
     * Reads name, zone id and camera id in exactly the order writeToParcel writes them.
     */
    public SystemProperties(Parcel in) {
        _name = in.readString();
        _zoneId = in.readLong();
        _cameraId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getCameraId() {
        return _cameraId;
    }

    public String getName() {
        return _name;
    }

    public long getZoneId() {
        return _zoneId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_name);
        dest.writeLong(_zoneId);
        dest.writeLong(_cameraId);
    }
}
