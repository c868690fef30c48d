/*
 * Extends Device with optional SystemProperties and carries them across Parcels by writing the
 * Device fields first and the properties last, so the Parcel constructor reads them back in that
 * order.
 */
package com.zenvalin.mobile_sdk.camera_core.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Camera extends Device {
    public static final Parcelable.Creator<Camera> CREATOR = new Parcelable.Creator<Camera>() {
        @Override
        public Camera createFromParcel(Parcel in) {
            return new Camera(in);
        }

        @Override
        public Camera[] newArray(int size) {
            return new Camera[size];
        }
    };
    private SystemProperties _systemProperties;

    public Camera(Address address, DeviceModelInfo deviceModelInfo, int typeId, SystemProperties systemProperties) {
        super(address, deviceModelInfo, typeId);
        _systemProperties = systemProperties;
    }

    /**
     * Leaves the system properties null, so getSystemProperties returns null for a camera built
     * this way.
     */
    public Camera(Address address, DeviceModelInfo deviceModelInfo, int typeId) {
        super(address, deviceModelInfo, typeId);
    }

    /**
     * Device's constructor must consume its fields first; the nested object is read with its own
     * class loader so that its CREATOR can be found.
     */
    public Camera(Parcel in) {
        super(in);
        _systemProperties = in.readParcelable(SystemProperties.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public SystemProperties getSystemProperties() {
        return _systemProperties;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(_systemProperties, flags);
    }
}
