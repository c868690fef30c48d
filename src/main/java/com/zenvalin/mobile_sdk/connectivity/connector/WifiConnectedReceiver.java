/*
 * Broadcast receiver for Wi-Fi network state changes that notices when the device joins or leaves
 * one target SSID. Each event is reduced to the SSID of a connected Wi-Fi network, or null, and
 * only a change from the last seen value is acted on. Joining the target binds the process to the
 * Wi-Fi network with the method its API level offers, then calls onConnected. Leaving it after a
 * join calls onDisconnected and clears the binding, which the connector also does through
 * resetPreferredNetwork.
 */
package com.zenvalin.mobile_sdk.connectivity.connector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.zenvalin.mobile_sdk.camera_core.util.Log;

public class WifiConnectedReceiver extends BroadcastReceiver {
    private static final String TAG = "WifiConnectedReceiver";
    private final ConnectivityManager _connectivityManager;
    private final WifiManager _wifiManager;
    /**
     * True from a join of the target SSID until the next change away from it; it makes
     * onDisconnected fire only after onConnected.
     */
    private boolean _connectedToHotspot;
    private final OnConnectedToHotspotListener _listener;
    private final String _ssid;
    /**
     * Last SSID acted on, or null when not on Wi-Fi; starts null.
     */
    private String _prevConnectedWifiSsid;

    public WifiConnectedReceiver(ConnectivityManager connectivityManager, WifiManager wifiManager, String ssid, OnConnectedToHotspotListener listener) {
        this._connectivityManager = connectivityManager;
        this._wifiManager = wifiManager;
        this._ssid = ssid;
        this._listener = listener;
    }

    /**
     * First network of Wi-Fi type among all networks, or null before API 21 or when none is found.
     */
    private Network getCurrentWifiNetwork() {
        if (Build.VERSION.SDK_INT >= 21) {
            for (Network network : this._connectivityManager.getAllNetworks()) {
                NetworkInfo networkInfo = this._connectivityManager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return network;
                }
            }
        }
        return null;
    }

    /**
     * Gives connection info only when the broadcast's NetworkInfo is a connected Wi-Fi network;
     * any other event gives null, which onReceive treats as being off Wi-Fi.
     */
    private WifiInfo getWifiInfo(Intent intent) {
        NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (networkInfo == null) {
            return null;
        }
        if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            return null;
        }
        if (!networkInfo.isConnected()) {
            return null;
        }
        WifiInfo connectionInfo = this._wifiManager.getConnectionInfo();
        if (connectionInfo == null) {
            return null;
        }
        return connectionInfo;
    }

    private void setWifiNetworkAsPreferred() {
        int currentSdkVersion = Build.VERSION.SDK_INT;
        // Below 21, only the legacy Wi-Fi type preference is set. On 21 and 22 the static process
        // default is set, and from 23 on the process is bound, so its sockets use that network. A
        // null network from getCurrentWifiNetwork clears the binding instead.
        if (currentSdkVersion < 21) {
            this._connectivityManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
        } else if (currentSdkVersion < 23) {
            ConnectivityManager.setProcessDefaultNetwork(getCurrentWifiNetwork());
        } else {
            this._connectivityManager.bindProcessToNetwork(getCurrentWifiNetwork());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiInfo wifiInfo = getWifiInfo(intent);
        String currentWifiSsid = wifiInfo != null ? wifiInfo.getSSID() : null;
        // Events that leave the SSID unchanged, such as repeated broadcasts for one connection or
        // repeated disconnects, return here without acting.
        if (this._prevConnectedWifiSsid == null && currentWifiSsid == null) {
            Log.i(TAG, "onReceive()::No change: null");
            return;
        } else if (this._prevConnectedWifiSsid != null && this._prevConnectedWifiSsid.equals(currentWifiSsid)) {
            Log.i(TAG, "onReceive()::No change: " + this._prevConnectedWifiSsid);
            return;
        } else if (currentWifiSsid != null && currentWifiSsid.equals(this._prevConnectedWifiSsid)) {
            Log.i(TAG, "onReceive()::No change: " + currentWifiSsid);
            return;
        } else {
            StringBuilder sb = new StringBuilder();
            String str = "onReceive()::";
            sb.append(str);
            String str2 = this._prevConnectedWifiSsid;
            if (str2 == null) {
                str2 = "null";
            }
            sb.append(str2);
            sb.append(" >> ");
            sb.append(currentWifiSsid != null ? currentWifiSsid : "null");
            Log.i(TAG, sb.toString());
            // Recorded before acting, so a duplicate of this event is ignored.
            this._prevConnectedWifiSsid = currentWifiSsid;
            // _ssid is the quoted name from the connector, compared with the quoted form WifiInfo
            // reports. Starting from null, joining '"CAM-01"' as target logs 'null >> "CAM-01"',
            // binds, and calls onConnected. A later disconnect gives null, which differs, so
            // onDisconnected fires and the binding is cleared.
            if (wifiInfo != null && this._ssid.equals(currentWifiSsid)) {
                setWifiNetworkAsPreferred();
                this._listener.onConnected(getCurrentWifiNetwork());
                this._connectedToHotspot = true;
            } else if (this._connectedToHotspot) {
                this._connectedToHotspot = false;
                this._listener.onDisconnected();
                resetPreferredNetwork();
            }
        }
    }

    /**
     * Passing null clears the process binding on API 21 and up; below 21 nothing is undone here.
     */
    public void resetPreferredNetwork() {
        int currentSdkVersion = Build.VERSION.SDK_INT;
        if (currentSdkVersion >= 23) {
            this._connectivityManager.bindProcessToNetwork(null);
        } else if (currentSdkVersion >= 21) {
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
    }
}
