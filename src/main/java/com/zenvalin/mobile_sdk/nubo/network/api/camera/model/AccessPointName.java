/*
 * Carries one APN with its credentials, an auto-confirm flag and a range array that only Gson
 * fills, and can travel between Android components as a Parcelable. Instances sort by name.
 * isNuboAPN tells whether the name equals the fixed SIM APN constant that Carrier also uses.
 */
package com.zenvalin.mobile_sdk.nubo.network.api.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Model Class for APN information stored in response from the server through service calls.
 */
public class AccessPointName
    implements Parcelable, NetworkInterface, Comparable<AccessPointName>
{
    private static final String NUBO_SIM_APN = "mobile.een.apn";

    public static final Creator<AccessPointName> CREATOR = new Creator<AccessPointName>()
    {
        @Override
        public AccessPointName createFromParcel(Parcel in)
        {
            return new AccessPointName(in);
        }

        @Override
        public AccessPointName[] newArray(int size)
        {
            return new AccessPointName[size];
        }
    };

    @SerializedName("name")
    private String _name;

    @SerializedName("username")
    private String _username;

    @SerializedName("password")
    private String _password;

    @SerializedName("autoConfirm")
    private boolean _autoConfirm;

    @SerializedName("ranges")
    private Range[] _rangeArray;

    public AccessPointName(String name, String username, String password)
    {
        this._name = name;
        this._username = username;
        this._password = password;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: name, username, password, then
     * autoConfirm as one byte where any non-zero value means true. The range array is not
     * parcelled, so it is null after a round trip.
     */
    public AccessPointName(Parcel parcel)
    {
        _name = parcel.readString();
        _username = parcel.readString();
        _password = parcel.readString();
        _autoConfirm = parcel.readByte() != 0;
    }

    public String getName()
    {
        return _name;
    }

    public String getPassword()
    {
        return _password;
    }

    public Range[] getRangeArray()
    {
        return _rangeArray;
    }

    public String getUsername()
    {
        return _username;
    }

    public boolean isAutoConfirm()
    {
        return _autoConfirm;
    }

    public boolean isNuboAPN()
    {
        // Exact, case-sensitive comparison against the constant.
        return _name.equals(NUBO_SIM_APN);
    }

    @Override
    public String toString()
    {
        return _name;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(_name);
        parcel.writeString(_username);
        parcel.writeString(_password);
        parcel.writeByte((byte) (_autoConfirm ? 1 : 0));
    }

    @Override
    public int compareTo(@NonNull AccessPointName another)
    {
        // Compares names by UTF-16 code unit, so upper-case names sort before lower-case ones; for
        // example, Zeta comes before alpha.
        return _name.compareTo(another._name);
    }
}
