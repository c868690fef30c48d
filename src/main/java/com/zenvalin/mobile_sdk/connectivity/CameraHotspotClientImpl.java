/*
 * Facade that splits camera hotspot work between a scanner and a connector, both built once in the
 * constructor from the same context and SSID regex. Scan calls go to the scanner and connection
 * calls to the connector, each reporting through its own listener. The class keeps no state of its
 * own and adds no checks or ordering between the two.
 */
package com.zenvalin.mobile_sdk.connectivity;

import android.content.Context;

import com.zenvalin.mobile_sdk.connectivity.connector.CameraHotspotConnector;
import com.zenvalin.mobile_sdk.connectivity.connector.CameraHotspotConnectorImpl;
import com.zenvalin.mobile_sdk.connectivity.connector.OnConnectedToHotspotListener;
import com.zenvalin.mobile_sdk.connectivity.scanner.CameraHotspotScanner;
import com.zenvalin.mobile_sdk.connectivity.scanner.CameraHotspotScannerImpl;
import com.zenvalin.mobile_sdk.connectivity.scanner.OnHotspotFoundListener;
import com.zenvalin.mobile_sdk.wizard.model.CameraHotspot;

public class CameraHotspotClientImpl implements CameraHotspotClient {
    private final CameraHotspotConnector _connector;
    private final CameraHotspotScanner _scanner;

    /**
     * Both parts get the regex unquoted; the connector adds the double quotes itself.
     */
    public CameraHotspotClientImpl(Context context, String hotspot_name_regex, OnHotspotFoundListener scan_listener, OnConnectedToHotspotListener connect_listener) {
        this._scanner = new CameraHotspotScannerImpl(context, hotspot_name_regex, scan_listener);
        this._connector = new CameraHotspotConnectorImpl(context, hotspot_name_regex, connect_listener);
    }

    @Override
    public void scan() {
        this._scanner.scan();
    }

    @Override
    public void cancelScan() {
        this._scanner.cancel();
    }

    @Override
    public void connect(CameraHotspot cameraHotspot) {
        this._connector.connect(cameraHotspot);
    }

    @Override
    public void disconnect() {
        this._connector.disconnect();
    }

    @Override
    public boolean isConnected() {
        return this._connector.isConnected();
    }

    @Override
    public void reconnect() {
        // Does nothing unless connect was called earlier and the hotspot is not currently joined,
        // as decided by the connector.
        this._connector.reconnect();
    }
}
