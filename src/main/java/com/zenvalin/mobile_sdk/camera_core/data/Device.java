/*
 * Describes a device by its Address, its DeviceModelInfo, an integer type id and an add-by-MAC
 * flag, and flattens it into a Parcel by nesting the Address and DeviceModelInfo as Parcelables.
 * Camera extends it and relies on writeToParcel and the Parcel constructor handling these four
 * fields first and in the same order.
 */
package com.zenvalin.mobile_sdk.camera_core.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Device implements Parcelable {
    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
    private Address _address;
    private DeviceModelInfo _deviceModelInfo;
    private int _typeId;
    /**
     * The public constructor sets this to false and no method in this class changes it, so only
     * the Parcel constructor can give it another value; the getter returns it boxed as a Boolean.
     */
    private boolean _addByMacMandatory;

    public Device(Address address, DeviceModelInfo deviceModelInfo, int typeId) {
        _address = address;
        _deviceModelInfo = deviceModelInfo;
        _typeId = typeId;
        _addByMacMandatory = false;
    }

    public Device(Parcel in) {
        _address = in.readParcelable(Address.class.getClassLoader());
        _deviceModelInfo = in.readParcelable(DeviceModelInfo.class.getClassLoader());
        _typeId = in.readInt();
        byte tmpAddByMacMandatory = in.readByte();
        _addByMacMandatory = tmpAddByMacMandatory < 0 ? null : tmpAddByMacMandatory > 0;
    }

    public Boolean getAddByMacMandatory() {
        return _addByMacMandatory;
    }

    public Address getAddress() {
        return _address;
    }

    public DeviceModelInfo getDeviceModelInfo() {
        return _deviceModelInfo;
    }

    public int getTypeId() {
        return _typeId;
    }

    public void setDeviceModelInfo(DeviceModelInfo newDeviceModelInfo) {
        _deviceModelInfo = newDeviceModelInfo;
    }

    public void setTypeId(int typeId) {
        _typeId = typeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_address, flags);
        dest.writeParcelable(_deviceModelInfo, flags);
        dest.writeInt(_typeId);
        // Writes the flag as one byte, 1 for true and 0 for false, which the Parcel constructor
        // turns back into a boolean by testing whether the byte is greater than zero.
        dest.writeByte((byte) (getAddByMacMandatory() == null ? -1 : getAddByMacMandatory() ? 1 : 0));
    }
}
