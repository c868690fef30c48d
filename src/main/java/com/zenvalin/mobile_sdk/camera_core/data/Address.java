/*
 * Holds a device's network address as three strings (IP, port and MAC) that can be changed after
 * construction and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order.
 */
package com.zenvalin.mobile_sdk.camera_core.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Address implements Parcelable {
    /**
     * Android looks up this static field by name to rebuild Address objects from a Parcel, and it
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    private String _ip;

    private String _port;

    private String _mac;

    /**
     * Reads in the order writeToParcel writes, ip then port then mac; changing one order without
     * the other silently swaps the values between fields.
     */
    public Address(Parcel in) {
        _ip = in.readString();
        _port = in.readString();
        _mac = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Address(String ip, String port, String mac) {
        this._ip = ip;
        this._port = port;
        this._mac = mac;
    }

    public String getIp() {
        return _ip;
    }

    public String getMac() {
        return _mac;
    }

    public String getPort() {
        return _port;
    }

    public void setIp(String ip) {
        _ip = ip;
    }

    public void setMac(String mac) {
        _mac = mac;
    }

    public void setPort(String port) {
        _port = port;
    }

    @Override
    public String toString() {
        return "Address{" +
                "_ip='" + _ip + '\'' +
                ", _port='" + _port + '\'' +
                ", _mac='" + _mac + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_ip);
        dest.writeString(_port);
        dest.writeString(_mac);
    }
}
