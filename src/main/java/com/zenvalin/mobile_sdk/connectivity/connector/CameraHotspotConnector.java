/*
 * Contract for joining, leaving, checking and rejoining a camera hotspot Wi-Fi network.
 */
package com.zenvalin.mobile_sdk.connectivity.connector;

import com.zenvalin.mobile_sdk.wizard.model.CameraHotspot;

public interface CameraHotspotConnector {
    void connect(CameraHotspot cameraHotspot);

    void disconnect();

    boolean isConnected();

    void reconnect();
}
