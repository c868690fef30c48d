/*
 * Models a Wi-Fi network that is exchanged as JSON and also passed between Android components in a
 * Parcel. The scan-style constructor fills name, encryption and strength. The name-and-password
 * constructor and addPassword build the entry sent when joining, and update later merges fresh
 * scan fields into an existing instance. Equality covers name and encryption only, so the same
 * network seen with a new strength or state still matches.
 */
package com.zenvalin.mobile_sdk.nubo.network.api.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WifiNetwork implements Parcelable, NetworkInterface {
	/**
	 * Gson maps these constant names directly to the state strings in JSON.
	 */
	public enum State {
		online,
		offline
	}

	@SerializedName("essid")
	private String _essid;

	/**
	 * Boxed so that a missing JSON value stays null; getStrength reports that case as 0.
	 */
	@SerializedName("strengthPercentage")
	private Integer _strength;

	@SerializedName("encryption")
	private String _encryption;

	@SerializedName("state")
	private State _state;

	@SerializedName("password")
	private String _password;

	public WifiNetwork(String essid, String password) {
		_essid = essid;
		_password = password;
	}

	public WifiNetwork(String essid, String encryption, int strength) {
		_essid = essid;
		_encryption = encryption;
		_strength = strength;
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them. State is not parcelled and comes
	 * back null, and a null strength comes back as 0.
	 */
	public WifiNetwork(Parcel in) {
		_encryption = in.readString();
		_essid = in.readString();
		_strength = in.readInt();
		_password = in.readString();
	}

	/**
	 * Returns a new instance that carries only the name and password, so encryption, strength and
	 * state are dropped.
	 */
	public WifiNetwork addPassword(String password) {
		return new WifiNetwork(_essid, password);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		WifiNetwork ssid = (WifiNetwork) o;

		return _essid.equals(ssid._essid) && (_encryption == null ? ssid._encryption == null : _encryption.equals(ssid._encryption));
	}

	public String getEncryption() {
		return _encryption;
	}

	public String getEssid() {
		return _essid == null ? "" : _essid;
	}

	public String getPassword() {
		return _password;
	}

	public State getState() {
		return _state;
	}

	public int getStrength() {
		return _strength != null ? _strength : 0;
	}

	@Override
	public int hashCode() {
		return _essid.hashCode();
	}

	public void setPassword(String password) {
		_password = password;
	}

	public void update(WifiNetwork newWifi) {
		_encryption = newWifi._encryption;
		_strength = newWifi._strength;
		_state = newWifi._state;

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_encryption);
		dest.writeString(_essid);
		dest.writeInt(getStrength());
		dest.writeString(_password);
	}

	public static final Creator<WifiNetwork> CREATOR = new Creator<WifiNetwork>() {
		@Override
		public WifiNetwork createFromParcel(Parcel in) {
			return new WifiNetwork(in);
		}

		@Override
		public WifiNetwork[] newArray(int size) {
			return new WifiNetwork[size];
		}
	};
}
