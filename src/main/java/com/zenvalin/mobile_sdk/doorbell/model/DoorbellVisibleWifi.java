/*
 * Holds one Wi-Fi network reported by the doorbell, parsed into a key/value map, with typed
 * getters and int constant sets for authentication and encryption codes. getEncryption hands the
 * two codes to WifiEncryptionResolver for a readable label.
 */
package com.zenvalin.mobile_sdk.doorbell.model;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public final class DoorbellVisibleWifi {
    private final Map<String, String> _keyValues = new HashMap<>();

    /**
     * Numeric getters throw NumberFormatException if their key is missing or not an integer.
     */
    public int getAuthMode() {
        return Integer.parseInt(_keyValues.get("AuthMode"));
    }

    public String getBssid() {
        return _keyValues.get("BSSID");
    }

    public int getConnected() {
        return Integer.parseInt(_keyValues.get("ApConnected"));
    }

    public int getEncrAlg() {
        return Integer.parseInt(_keyValues.get("EncrAlgr"));
    }

    /**
     * For AuthMode 5 and EncrAlgr 3 this yields WPA2-PSK-AES.
     */
    public String getEncryption() {
        return WifiEncryptionResolver.getEncryption(getAuthMode(), getEncrAlg());
    }

    public String getSsid() {
        return _keyValues.get("SSID");
    }

    public int getStrength() {
        return Integer.parseInt(_keyValues.get("Strength"));
    }

    private DoorbellVisibleWifi() {
    }

    /**
     * Keys are stored after CgiParser strips everything through the first '.'.
     */
    public static DoorbellVisibleWifi parseInput(String input) throws IOException {
        DoorbellVisibleWifi visibleWifi = new DoorbellVisibleWifi();
        visibleWifi._keyValues.putAll(CgiParser.parseKeyValue(input));
        return visibleWifi;
    }

    /**
     * These constant sets are source-retained: they mark int parameters for tooling and are gone
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AuthMode {
        int OPEN = 0;
        int SHARED = 1;
        int WPA = 2;
        int WPA_PSK = 3;
        int WPA2 = 4;
        int WPA2_PSK = 5;
        int WPA_NONE = 6;
        int WPA_WPA2_PSK = 7;
        int WPA_WPA2 = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface EncrAlg {
        int NONE = 0;
        int WEP = 1;
        int TKIP = 2;
        int AES = 3;
        int TKIP_AES = 4;
        int UNKNOWN = 5;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LinkMode {
        int ADHOC = 0;
        int INFRASTRUCTURE = 1;
    }
}
