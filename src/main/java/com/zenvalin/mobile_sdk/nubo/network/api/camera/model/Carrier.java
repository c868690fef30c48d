/*
 * Describes one mobile carrier by name, MCC, MNC and country ISO together with its APN list,
 * filled by Gson or rebuilt from a Parcel. NuboConnectionConfiguration matches carriers on those
 * four identifiers to pick APNs. setNuboSIMAccessPointNames can narrow the list to the single
 * fixed SIM APN.
 */
package com.zenvalin.mobile_sdk.nubo.network.api.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Model Class for Carrier information stored in response from the server through service calls.
 */
public class Carrier
    implements Parcelable, Comparable<Carrier>
{
    private static final String NUBO_SIM_APN = "mobile.een.apn";

    public static final Creator<Carrier> CREATOR = new Creator<Carrier>()
    {
        @Override
        public Carrier createFromParcel(Parcel in)
        {
            return new Carrier(in);
        }

        @Override
        public Carrier[] newArray(int size)
        {
            return new Carrier[size];
        }
    };

    @SerializedName("name")
    private String _name;

    @SerializedName("mcc")
    private String _mcc;

    @SerializedName("mnc")
    private String _mnc;

    @SerializedName("countryIso")
    private String _countryIso;

    @SerializedName("accessPointNames")
    private AccessPointName[] _apns;

    /**
     * The order must mirror writeToParcel: name, mcc, mnc, the typed APN array, then countryIso.
     * The array sits between the strings, so moving either side shifts every later read.
     */
    public Carrier(Parcel parcel)
    {
        _name = parcel.readString();
        _mcc = parcel.readString();
        _mnc = parcel.readString();

        _apns = parcel.createTypedArray(AccessPointName.CREATOR);

        _countryIso = parcel.readString();
    }

    public AccessPointName[] getAccessPointNames()
    {
        return _apns;
    }

    public String getCountryIso()
    {
        return _countryIso;
    }

    public String getMcc()
    {
        return _mcc;
    }

    public String getMnc()
    {
        return _mnc;
    }

    public String getName()
    {
        return _name;
    }

    public void setAccessPointNames(AccessPointName[] apns)
    {
        _apns = apns;
    }

    /**
     * Replaces the list with a one-element array holding the first APN whose name equals the
     * constant exactly; if none matches, the list stays as it was. For example, APNs [a, constant,
     * b] become [constant].
     */
    public void setNuboSIMAccessPointNames()
    {
        for (AccessPointName apn : _apns)
        {
            if (apn.getName().equals(NUBO_SIM_APN))
            {
                _apns = new AccessPointName[1];
                _apns[0] = apn;
                break;
            }
        }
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
        parcel.writeString(_mcc);
        parcel.writeString(_mnc);

        parcel.writeTypedArray(_apns, flags);

        parcel.writeString(_countryIso);
    }

    /**
     * This is used to sort carriers, based on name, ascending order.
     *
     * @param another The carrier to compare with.
     * @return The result of comparing the carrier names.
     */
    @Override
    public int compareTo(Carrier another)
    {
        // Case-sensitive order by code unit, so sorting puts Zeta before alpha.
        return _name.compareTo(another._name);
    }
}
