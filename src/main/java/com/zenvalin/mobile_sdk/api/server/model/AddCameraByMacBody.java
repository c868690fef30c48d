/*
 * Request body for the v2.4 add-by-MAC call: a name, a zone id and a hardwareId map with one "mac"
 * entry in colon-separated form.
 */
package com.zenvalin.mobile_sdk.api.server.model;

import com.zenvalin.mobile_sdk.sniffer_client.SnifferUtils;

import java.util.HashMap;
import java.util.Map;

public class AddCameraByMacBody {

    private Map<String, String> hardwareId;
    private String name;
    private long zoneId;

    public AddCameraByMacBody(String name, long zoneId, String mac) {
        hardwareId = new HashMap<>();

        this.name = name;
        this.zoneId = zoneId;
        hardwareId.put("mac", SnifferUtils.getFormattedMacAddress(mac, ":"));
    }
}
