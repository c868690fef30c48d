/*
 * Builds the JSON request body for adding a camera, which Gson writes using the SerializedName
 * keys. A HardwareId is first made by one of the static factories, from a MAC, a serial, or the
 * MACs of several network interfaces. It is then passed to a constructor, which keeps only its
 * key-value map.
 */
package com.zenvalin.mobile_sdk.api.server.model;

import com.zenvalin.mobile_sdk.doorbell.model.DoorbellNetworkInterface;
import com.zenvalin.mobile_sdk.sniffer_client.SnifferUtils;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCameraBody {

    private static final String TYPE_MAC = "mac";
    private static final String TYPE_SERIAL = "serial";

    @SerializedName("deviceTypeId")
    private int _deviceTypeId;

    /**
     * Serialized as a JSON object keyed by identifier kind, e.g. one "mac" entry, one "serial"
     * entry, or one entry per network card name.
     */
    @SerializedName("hardwareId")
    private Map<String, String> _hardwareId;

    @SerializedName("isPnP")
    private boolean _isPnP;

    @SerializedName("name")
    private String _name;

    @SerializedName("zoneId")
    private long _zoneId;

    public AddCameraBody(String name, int deviceTypeId, long zoneId, boolean isPnP, HardwareId hardwareId) {
        _name = name;
        _deviceTypeId = deviceTypeId;
        _zoneId = zoneId;
        _isPnP = isPnP;
        _hardwareId = hardwareId.keyValues;
    }

    public static HardwareId newMacHardwareId(String mac) {
        // The MAC is normalized by SnifferUtils to colon-separated form before it is stored.
        String formattedMacAddress = SnifferUtils.getFormattedMacAddress(mac, ":");
        return new HardwareId(TYPE_MAC, formattedMacAddress);
    }

    public static HardwareId newNetworkFingerprintHardwareId(List<DoorbellNetworkInterface> networkInterfaces) {
        HardwareId hardwareId = new HardwareId();
        // Each interface adds one entry keyed by its card name; two interfaces with the same name
        // keep only the later MAC, and an empty list gives an empty map.
        for (DoorbellNetworkInterface dni : networkInterfaces) {
            String formattedMacAddress = SnifferUtils.getFormattedMacAddress(dni.getMacAddress(), ":");
            hardwareId.addKeyValue(dni.getNetCardName(), formattedMacAddress);
        }
        return hardwareId;
    }

    public static HardwareId newSerialHardwareId(String serial) {
        return new HardwareId(TYPE_SERIAL, serial);
    }

    /**
     * This constructor leaves deviceTypeId at 0 and isPnP at false, and Gson still writes those
     * primitive defaults.
     */
    public AddCameraBody(String name, long zoneId, HardwareId hardwareId) {
        _name = name;
        _zoneId = zoneId;
        _hardwareId = hardwareId.keyValues;
    }

    public static class HardwareId {

        /**
         * The constructors are private, so instances come only from the outer class's factories.
         */
        private Map<String, String> keyValues = new HashMap<>();

        private HardwareId() {
        }

        private HardwareId(String key, String value) {
            keyValues.put(key, value);
        }

        private void addKeyValue(String key, String value) {
            keyValues.put(key, value);
        }

    }
}
