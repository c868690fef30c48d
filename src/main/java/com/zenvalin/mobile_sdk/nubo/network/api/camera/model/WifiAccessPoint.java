/*
 * Gson-mapped pair of an enabled flag and an int timeout, serialized under the keys enabled and
 * timeout.
 */
package com.zenvalin.mobile_sdk.nubo.network.api.camera.model;

import com.google.gson.annotations.SerializedName;

public class WifiAccessPoint {

	@SerializedName("enabled")
	private boolean _enabled;

	@SerializedName("timeout")
	private int _timeout;

	public WifiAccessPoint(boolean enabled, int timeout) {
		_enabled = enabled;
		_timeout = timeout;
	}
}
