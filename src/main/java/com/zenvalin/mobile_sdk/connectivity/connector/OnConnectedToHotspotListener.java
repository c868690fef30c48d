/*
 * Callbacks for hotspot connection changes; onConnected receives a Wi-Fi Network.
 */
package com.zenvalin.mobile_sdk.connectivity.connector;

import android.net.Network;

public interface OnConnectedToHotspotListener {
    void onConnected(Network network);

    void onDisconnected();

    void onReconnect();
}
