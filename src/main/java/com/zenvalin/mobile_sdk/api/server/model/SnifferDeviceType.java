/*
 * Gson target for the device type list fetched with sniffer details: the DeviceType fields plus a
 * sniffer block with a model and brand. It has no classifying helpers. addByMacMandatory is a
 * Boolean here, so it is null rather than false when the response leaves it out.
 */
package com.zenvalin.mobile_sdk.api.server.model;

import com.google.gson.annotations.SerializedName;

public class SnifferDeviceType {

    @SerializedName("display")
    public Display display;

    @SerializedName("deviceTypeId")
    public int deviceTypeId;

    @SerializedName("sniffer")
    public Sniffer sniffer;

    @SerializedName("localConnection")
    public LocalConnection localConnection;

    @SerializedName("addByMacMandatory")
    public Boolean addByMacMandatory;

    public static class Display {

        @SerializedName("model")
        public String model;

        @SerializedName("brand")
        public String brand;

    }

    public static class Sniffer {

        @SerializedName("model")
        public String model;

        @SerializedName("brand")
        public String brand;

    }

    public static class LocalConnection {

        @SerializedName("apiFamilyId")
        public String apiFamilyId;
    }
}
