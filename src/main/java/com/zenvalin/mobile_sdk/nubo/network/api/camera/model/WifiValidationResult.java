/*
 * Gson-filled reply to a Wi-Fi check. isValid is true only when the err code is 0, which also
 * holds when the reply has no err field, since the int then stays 0.
 */
package com.zenvalin.mobile_sdk.nubo.network.api.camera.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class WifiValidationResult {
	private static final int RESPONSE_OK = 0;

	@SerializedName("err")
	private int _error;

	@SerializedName("msg")
	private String _message;

	public int getError() {
		return _error;
	}

	public boolean isValid() {
		return _error == RESPONSE_OK;
	}

	@NonNull
	@Override
	public String toString() {
		return "WifiValidationResult{" +
			"_error=" +
			_error +
			", _message='" +
			_message +
			'\'' +
			'}';
	}
}
