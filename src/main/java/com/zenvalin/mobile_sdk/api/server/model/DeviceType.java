/*
 * Gson target for one device type list entry, with helpers that classify it. isDoorbell and isNubo
 * compare the localConnection apiFamilyId with fixed family ids, ignoring case, and return false
 * when the block or id is missing. getRegion maps the three listed display models to the region
 * codes that ConnectionConfiguration.getNuboDeviceTypeId matches against.
 */
package com.zenvalin.mobile_sdk.api.server.model;

import com.google.gson.annotations.SerializedName;

public class DeviceType {

    private static final String DOORBELL_API_FAMILY_ID = "DB11";

    private static final String NUBO_MODEL_OLD = "BrabeVo";
    private static final String NUBO_MODEL_NEW_US = "EN-CMUC-002b";
    private static final String NUBO_MODEL_NEW_EU = "EN-CMUC-002a";

    private static final String NUBO_API_FAMILY_ID = "Nubo";

    /**
     * Public so callers can pass them as the region argument of getNuboDeviceTypeId.
     */
    public static final String REGION_OLD = "OLD";
    public static final String REGION_NEW_US = "US";
    public static final String REGION_NEW_EU = "EU";

    @SerializedName("display")
    public Display display;

    @SerializedName("deviceTypeId")
    public int deviceTypeId;

    @SerializedName("localConnection")
    public LocalConnection localConnection;

    @SerializedName("addByMacMandatory")
    public boolean addByMacMandatory;

    /**
     * Compares the three listed model names ignoring case and returns "" for any other model;
     * display and its model must be non-null.
     */
    public String getRegion() {
        if (display.model.equalsIgnoreCase(NUBO_MODEL_OLD)) {
            return REGION_OLD;
        }
        if (display.model.equalsIgnoreCase(NUBO_MODEL_NEW_EU)) {
            return REGION_NEW_EU;
        }
        if (display.model.equalsIgnoreCase(NUBO_MODEL_NEW_US)) {
            return REGION_NEW_US;
        }
        return "";
    }

    public boolean isDoorbell() {
        return localConnection != null && localConnection.apiFamilyId != null && localConnection.apiFamilyId.equalsIgnoreCase(DOORBELL_API_FAMILY_ID);
    }

    public boolean isNubo() {
        return localConnection != null && localConnection.apiFamilyId != null && localConnection.apiFamilyId.equalsIgnoreCase(NUBO_API_FAMILY_ID);
    }

    public static class Display {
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
