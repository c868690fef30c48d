/*
 * Holds an immutable pair of brand and model strings for a device and passes it through Android
 * Parcels, writing brand before model; Device nests it as a Parcelable inside its own Parcel.
 */
package com.zenvalin.mobile_sdk.camera_core.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceModelInfo implements Parcelable {
    public static final Parcelable.Creator<DeviceModelInfo> CREATOR = new Parcelable.Creator<DeviceModelInfo>() {
        @Override
        public DeviceModelInfo createFromParcel(Parcel in) {
            return new DeviceModelInfo(in);
        }

        @Override
        public DeviceModelInfo[] newArray(int size) {
            return new DeviceModelInfo[size];
        }
    };

    private final String _brand;

    private final String _model;

    /**
     * Must read brand then model, the order writeToParcel uses; both fields are final, so the only
     * way to change them is to build a new instance.
     */
    public DeviceModelInfo(Parcel in) {
        _brand = in.readString();
        _model = in.readString();
    }

    public DeviceModelInfo(String brand, String model) {
        this._brand = brand;
        this._model = model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBrand() {
        return _brand;
    }

    public String getModel() {
        return _model;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_brand);
        dest.writeString(_model);
    }
}
