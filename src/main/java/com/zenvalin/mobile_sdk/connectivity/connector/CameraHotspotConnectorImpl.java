/*
 * Joins a chosen camera hotspot through WifiManager and tracks it by SSID pattern. connect stores
 * the hotspot and makes a WifiConnectedReceiver for its quoted SSID. connectToNetwork then reuses
 * or adds an open configuration and enables it, with the receiver registered to hear the result.
 * disconnect removes each saved network matching the pattern, drops the receiver and process
 * binding, and re-enables the saved earlier network. reconnect repeats connectToNetwork while the
 * last hotspot is known but not joined.
 */
package com.zenvalin.mobile_sdk.connectivity.connector;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.wizard.model.CameraHotspot;

import java.util.List;

/**
 * Joins a camera hotspot as an open network. Remembers the Wi-Fi network active before the first
 * connect since the last disconnect and re-enables it on disconnect.
 */
public class CameraHotspotConnectorImpl implements CameraHotspotConnector {
    /**
     * Sentinel from getNetworkId for an SSID with no saved configuration, kept apart from -1,
     * which WifiInfo reports when no network is active.
     */
    private static final int NETWORK_NOT_KNOWN = -3;
    private static final int NO_ACTIVE_NETWORK = -1;
    private static final String TAG = "CameraHotspotConnectorI";
    private CameraHotspot _cameraHotspot;
    private final Context _context;
    private final String _hotspotNameRegex;
    private OnConnectedToHotspotListener _listener;
    private final ConnectivityManager _connectivityManager;
    private final WifiManager _wifiManager;
    /**
     * Stays -1 until connectToNetwork records the network; only the first recorded value is kept
     * until disconnect restores it and resets it to -1.
     */
    private int _wifiNetworkIdWithInternet = -1;
    private WifiConnectedReceiver _wifiConnectedReceiver;

    public CameraHotspotConnectorImpl(Context context, String hotspotNameRegex, OnConnectedToHotspotListener listener) {
        this._context = context;
        // Android reports SSIDs in double quotes, so the pattern is quoted too: 'CAM-.*' becomes
        // '"CAM-.*"', which matches a reported '"CAM-01"'.
        this._hotspotNameRegex = addDoubleApostrophes(hotspotNameRegex);
        this._listener = listener;
        this._connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
        this._wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
    }

    private String addDoubleApostrophes(String str) {
        return String.format("\"%s\"", str);
    }

    private void connectToKnownNetwork(int networkId) {

        // Registering before enableNetwork lets the receiver see the state change this call
        // triggers.
        this._context.registerReceiver(this._wifiConnectedReceiver, new IntentFilter("android.net.wifi.STATE_CHANGE"));
        // With true, the other saved networks are disabled, so the device switches to this one.
        boolean enabled = this._wifiManager.enableNetwork(networkId, true);
        Log.e(TAG,"connectToKnownNetwork()::"+networkId+"::"+enabled);
    }

    private void connectToNetwork() {
        // Turns Wi-Fi on if it is off; the switch is requested, not awaited.
        if (!this._wifiManager.isWifiEnabled()) {
            this._wifiManager.setWifiEnabled(true);
        }
        // Records the current network only while the field is -1, so a later connect or reconnect
        // cannot replace it with the hotspot's ID. If no network is active it stays -1, and the
        // next call checks again.
        if (this._wifiNetworkIdWithInternet == -1) {
            WifiInfo wifiInfo = this._wifiManager.getConnectionInfo();
            int wifiNetworkId = wifiInfo != null ? wifiInfo.getNetworkId() : -1;
            this._wifiNetworkIdWithInternet = wifiNetworkId;
            if (wifiNetworkId == -1) {
                Log.w(TAG, "connectToNetwork()::No active WiFi network");
            } else {
                Log.i(TAG, "connectToNetwork()::Active WiFi network ID = " + this._wifiNetworkIdWithInternet);
            }
        }
        // Reuses a saved configuration for the SSID if there is one; otherwise -3 leads to adding
        // an open configuration and enabling the ID addNetwork returns.
        int networkId = getNetworkId(this._cameraHotspot.getEssid());
        if (networkId == -3) {
            connectToKnownNetwork(this._wifiManager.addNetwork(newHotspotWifiConfiguration(this._cameraHotspot.getEssid())));
        } else {
            connectToKnownNetwork(networkId);
        }
    }

    private int getNetworkId(String str) {
        List<WifiConfiguration> configuredNetworks = this._wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                // Saved SSIDs are held quoted, so the plain ESSID is quoted before comparing; the
                // first match wins.
                if (addDoubleApostrophes(str).equals(wifiConfiguration.SSID)) {
                    return wifiConfiguration.networkId;
                }
            }
        }
        return -3;
    }

    private WifiConfiguration newHotspotWifiConfiguration(String str) {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.SSID = addDoubleApostrophes(str);
        // Bit 0 is WifiConfiguration.KeyMgmt.NONE, making the network open with no passphrase.
        wifiConfiguration.allowedKeyManagement.set(0);
        return wifiConfiguration;
    }

    @Override
    public void connect(CameraHotspot cameraHotspot) {
        this._cameraHotspot = cameraHotspot;
        // Each connect builds a new receiver, tied to this hotspot's quoted SSID and the shared
        // listener.
        this._wifiConnectedReceiver = new WifiConnectedReceiver(this._connectivityManager, this._wifiManager, addDoubleApostrophes(this._cameraHotspot.getEssid()), this._listener);
        connectToNetwork();
    }

    @Override
    public void disconnect() {
        List<WifiConfiguration> configuredNetworks = this._wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                // Every saved network matching the quoted pattern is disabled and removed, so a
                // later connect adds a fresh configuration.
                if (wifiConfiguration.SSID.matches(this._hotspotNameRegex)) {
                    Log.i(TAG, "disconnect()::" + wifiConfiguration.SSID);
                    this._wifiManager.disableNetwork(wifiConfiguration.networkId);
                    this._wifiManager.removeNetwork(wifiConfiguration.networkId);
                }
            }
        }
        // resetPreferredNetwork releases the process binding before unregistering.
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that exception is ignored so the earlier network is still restored below.
        try {
            if (this._wifiConnectedReceiver != null) {
                this._wifiConnectedReceiver.resetPreferredNetwork();
                this._context.unregisterReceiver(this._wifiConnectedReceiver);
            }
        } catch (IllegalArgumentException unused) {
        }
        // Restores the network saved by connectToNetwork and clears the field, so the next connect
        // records it afresh.
        if (this._wifiNetworkIdWithInternet != -1) {
            Log.i(TAG, "disconnect()::Reconnecting to previously active WiFi network ID = " + this._wifiNetworkIdWithInternet);
            this._wifiManager.enableNetwork(this._wifiNetworkIdWithInternet, true);
            this._wifiNetworkIdWithInternet = -1;
        }
        // A scan and a reconnect request prompt Wi-Fi to join an available network once the
        // hotspot entries are gone.
        this._wifiManager.startScan();
        this._wifiManager.reconnect();
    }

    @Override
    public boolean isConnected() {
        WifiInfo connectionInfo = this._wifiManager.getConnectionInfo();
        // Matches the quoted SSID that WifiInfo reports against the quoted pattern; null
        // connection info counts as not connected.
        return connectionInfo != null && connectionInfo.getSSID().matches(this._hotspotNameRegex);
    }

    @Override
    public void reconnect() {
        // _cameraHotspot stays set after disconnect, so reconnect can then rejoin the last
        // hotspot; before any connect it does nothing.
        if (this._cameraHotspot != null && !isConnected()) {
            Log.w(TAG, "reconnect()::");
            connectToNetwork();
        }
    }
}
