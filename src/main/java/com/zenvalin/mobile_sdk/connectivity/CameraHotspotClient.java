/*
 * Combined contract for hotspot scanning plus connecting, disconnecting, status checks and
 * reconnecting.
 */
package com.zenvalin.mobile_sdk.connectivity;

import com.zenvalin.mobile_sdk.wizard.model.CameraHotspot;

public interface CameraHotspotClient {
    void cancelScan();

    void connect(CameraHotspot cameraHotspot);

    void disconnect();

    boolean isConnected();

    void reconnect();

    void scan();
}
