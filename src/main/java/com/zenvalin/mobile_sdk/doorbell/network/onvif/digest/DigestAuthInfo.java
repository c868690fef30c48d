/*
 * Immutable holder pairing the Base64 nonce, the UTC creation timestamp and the Base64 password
 * digest from one DigestAuthGenerator call.
 */
package com.zenvalin.mobile_sdk.doorbell.network.onvif.digest;

public final class DigestAuthInfo {
    public final String _nonce;
    public final String _created;
    public final String _password;

    public DigestAuthInfo(String _nonce, String _created, String _password) {
        this._nonce = _nonce;
        this._created = _created;
        this._password = _password;
    }
}
