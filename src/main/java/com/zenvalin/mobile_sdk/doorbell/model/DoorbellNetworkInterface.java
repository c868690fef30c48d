/*
 * Wraps a key/value map parsed from a network-interface response and exposes interface details
 * such as the MAC address and access-point SSID by key.
 */
package com.zenvalin.mobile_sdk.doorbell.model;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class DoorbellNetworkInterface {
    private final Map<String, String> _keyValues = new HashMap<>();

    /**
     * Each getter returns null when its key was absent from the parsed input.
     */
    public String getMacAddress() {
        return _keyValues.get("PhysicalAddress");
    }

    public String getName() {
        return _keyValues.get("Name");
    }

    public String getNetCardName() {
        return _keyValues.get("NetCardName");
    }

    public String getSsid() {
        return _keyValues.get("ApSSID");
    }

    private DoorbellNetworkInterface() {
    }

    public static DoorbellNetworkInterface parseInput(String input) throws IOException {
        DoorbellNetworkInterface networkInterface = new DoorbellNetworkInterface();
        networkInterface._keyValues.putAll(CgiParser.parseKeyValue(input));
        return networkInterface;
    }
}
