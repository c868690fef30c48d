/*
 * Holds the camera's cellular modem details, filled by Gson from the JSON keys apn, enabled, imei,
 * imsi, online and state, or rebuilt from a Parcel. The boolean-only constructor sets just the
 * enabled flag and leaves the other fields null or false.
 */
package com.zenvalin.mobile_sdk.nubo.network.api.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Model Class for mobile information stored in response from the server through service calls.
 */
public class Mobile
    implements Parcelable
{
    public static final Creator<Mobile> CREATOR = new Creator<Mobile>()
    {
        @Override
        public Mobile createFromParcel(Parcel in)
        {
            return new Mobile(in);
        }

        @Override
        public Mobile[] newArray(int size)
        {
            return new Mobile[size];
        }
    };

    @SerializedName("apn")
    private String _apn;

    @SerializedName("enabled")
    private boolean _enabled;

    @SerializedName("imei")
    private String _imei;

    @SerializedName("imsi")
    private String _imsi;

    @SerializedName("online")
    private boolean _online;

    @SerializedName("state")
    private String _state;

    public Mobile(boolean enabled)
    {
        this._enabled = enabled;
    }

    /**
     * The reading order matches writeToParcel field for field. The two booleans travel as single
     * bytes, 1 for true and 0 for false, and any non-zero byte reads back as true.
     */
    public Mobile(Parcel parcel)
    {
        _apn = parcel.readString();
        _enabled = parcel.readByte() != 0;
        _imei = parcel.readString();
        _imsi = parcel.readString();
        _online = parcel.readByte() != 0;
        _state = parcel.readString();
    }

    public String getApn()
    {
        return _apn;
    }

    public String getImei()
    {
        return _imei;
    }

    public String getImsi()
    {
        return _imsi;
    }

    public String getState()
    {
        return _state;
    }

    public boolean isEnabled()
    {
        return _enabled;
    }

    public boolean isOnline()
    {
        return _online;
    }

    @Override
    public String toString()
    {
        // Prints every field, including imei and imsi, so the result identifies both the device
        // and the SIM.
        return "Mobile{" +
            "_apn='" + _apn + '\'' +
            ", _enabled=" + _enabled +
            ", _imei='" + _imei + '\'' +
            ", _imsi='" + _imsi + '\'' +
            ", _online=" + _online +
            ", _state='" + _state + '\'' +
            '}';
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(_apn);
        // The byte written here is read back second by the Parcel constructor; keep the two
        // sequences aligned when adding fields.
        parcel.writeByte((byte) (_enabled ? 1 : 0));
        parcel.writeString(_imei);
        parcel.writeString(_imsi);
        parcel.writeByte((byte) (_online ? 1 : 0));
        parcel.writeString(_state);
    }
}
