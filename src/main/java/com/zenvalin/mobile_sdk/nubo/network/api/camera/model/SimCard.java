/*
 * Describes a SIM in the camera by IMSI, ICCID, carrier, selected APN and status text, filled by
 * Gson or rebuilt from a Parcel. Carrier and APN nest as their own Parcelables, so each is
 * parcelled with its own field layout.
 */
package com.zenvalin.mobile_sdk.nubo.network.api.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Model Class for sim card information stored in response from the server through service calls.
 */
public class SimCard
    implements Parcelable
{
    public static final Creator<SimCard> CREATOR = new Creator<SimCard>()
    {
        @Override
        public SimCard createFromParcel(Parcel in)
        {
            return new SimCard(in);
        }

        @Override
        public SimCard[] newArray(int size)
        {
            return new SimCard[size];
        }
    };

    @SerializedName("imsi")
    private String _imsi;

    @SerializedName("iccid")
    private String _iccid;

    @SerializedName("carrier")
    private Carrier _carrier;

    @SerializedName("apn")
    private AccessPointName _apn;

    @SerializedName("status")
    private String _status;

    public SimCard()
    {
    }

    public SimCard(Parcel parcel)
    {
        _imsi = parcel.readString();
        _iccid = parcel.readString();
        // readParcelable needs a class loader that can find the nested class named by
        // writeParcelable; a null written there comes back as null.
        _carrier = parcel.readParcelable(Carrier.class.getClassLoader());
        _apn = parcel.readParcelable(AccessPointName.class.getClassLoader());
        _status = parcel.readString();
    }

    public AccessPointName getApn()
    {
        return _apn;
    }

    public Carrier getCarrier()
    {
        return _carrier;
    }

    public String getIccid()
    {
        return _iccid;
    }

    public String getImsi()
    {
        return _imsi;
    }

    public String getStatus()
    {
        return _status;
    }

    @Override
    public String toString()
    {
        // Leaves out ICCID and APN; the carrier part prints through Carrier.toString, which gives
        // just its name.
        return "SimCard{" +
            "_imsi='" + _imsi + '\'' +
            ", _carrier=" + _carrier +
            ", _status='" + _status + '\'' +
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
        parcel.writeString(_imsi);
        parcel.writeString(_iccid);
        // The order must mirror the Parcel constructor: imsi, iccid, carrier, apn, status.
        parcel.writeParcelable(_carrier, flags);
        parcel.writeParcelable(_apn, flags);
        parcel.writeString(_status);
    }
}
