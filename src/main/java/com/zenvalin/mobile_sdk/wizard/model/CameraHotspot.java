package com.zenvalin.mobile_sdk.wizard.model;

import java.io.Serializable;

/**
 * A camera's own Wi-Fi network (hotspot), found in a Wi-Fi scan.
 */
public class CameraHotspot implements Serializable {

    private final String _essid;

    public CameraHotspot(String essid) {
        _essid = essid;
    }

    public String getEssid() {
        return _essid;
    }
}
