/*
 * Maps a doorbell's numeric encryption algorithm and authentication mode to a text label, choosing
 * by algorithm first and then by mode. Any pair without a listed label yields an empty string.
 */
package com.zenvalin.mobile_sdk.doorbell.model;

import com.zenvalin.mobile_sdk.doorbell.model.DoorbellVisibleWifi.AuthMode;
import com.zenvalin.mobile_sdk.doorbell.model.DoorbellVisibleWifi.EncrAlg;

public final class WifiEncryptionResolver {

    private static final String EMPTY_STRING = "";

    /**
     * NONE gives OFF whatever the mode; UNKNOWN or any other code gives an empty string. Example:
     * encrAlg 2 (TKIP) with authMode 3 (WPA_PSK) gives WPA-PSK-TKIP.
     */
    public static String getEncryption(@AuthMode int authMode, @EncrAlg int encrAlg) {
        switch (encrAlg) {
            case EncrAlg.NONE:
                return "OFF";
            case EncrAlg.WEP:
                return getEncryptionWep(authMode);
            case EncrAlg.TKIP:
                return getEncryptionTkip(authMode);
            case EncrAlg.AES:
                return getEncryptionAes(authMode);
            case EncrAlg.TKIP_AES:
                return getEncryptionTkipAes(authMode);
            default:
                return EMPTY_STRING;
        }
    }

    /**
     * WPA_NONE and WPA_WPA2_PSK share the WPA2-PSK-AES label with WPA2_PSK; OPEN, SHARED and
     * WPA_WPA2 give an empty string.
     */
    private static String getEncryptionAes(@AuthMode int authMode) {
        switch (authMode) {
            case AuthMode.WPA:
                return "WPA-AES(WPA-CCMP)";
            case AuthMode.WPA_PSK:
                return "WPA-PSK-AES(WPA-PSK-CCMP)";
            case AuthMode.WPA2:
                return "WPA2-AES";
            case AuthMode.WPA2_PSK:
            case AuthMode.WPA_NONE:
            case AuthMode.WPA_WPA2_PSK:
                return "WPA2-PSK-AES";
            default:
                return EMPTY_STRING;
        }
    }

    /**
     * Only the four single WPA and WPA2 modes have a TKIP label.
     */
    private static String getEncryptionTkip(@AuthMode int authMode) {
        switch (authMode) {
            case AuthMode.WPA:
                return "WPA-TKIP";
            case AuthMode.WPA_PSK:
                return "WPA-PSK-TKIP";
            case AuthMode.WPA2:
                return "WPA2-TKIP";
            case AuthMode.WPA2_PSK:
                return "WPA2-PSK-TKIP";
            default:
                return EMPTY_STRING;
        }
    }

    /**
     * Same labels as the AES table, except WPA_NONE gives an empty string here.
     */
    private static String getEncryptionTkipAes(@AuthMode int authMode) {
        switch (authMode) {
            case AuthMode.WPA:
                return "WPA-AES(WPA-CCMP)";
            case AuthMode.WPA_PSK:
                return "WPA-PSK-AES(WPA-PSK-CCMP)";
            case AuthMode.WPA2:
                return "WPA2-AES";
            case AuthMode.WPA2_PSK:
            case AuthMode.WPA_WPA2_PSK:
                return "WPA2-PSK-AES";
            default:
                return EMPTY_STRING;
        }
    }

    /**
     * WEP is labelled only with OPEN or SHARED modes.
     */
    private static String getEncryptionWep(@AuthMode int authMode) {
        if (authMode == AuthMode.OPEN) {
            return "WEP-OPEN";
        } else if (authMode == AuthMode.SHARED) {
            return "WEP-SHARED";
        }
        return EMPTY_STRING;
    }
}
