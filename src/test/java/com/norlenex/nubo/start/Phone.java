package com.norlenex.nubo.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Pair;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The phone's Wi-Fi, which Robolectric leaves out, and its user's permission: on the home network,
 * location allowed and on. Each {@link #play()} answers the Wi-Fi scan that the app asked for with
 * the networks in range, joins the network that the app enabled if it is in range, and broadcasts
 * each change of network, as Android does.
 */
public final class Phone {

    public static final String HOME_SSID = "HomeNet";

    /** The hotspots in range besides the home network (the devices' own Wi-Fi). */
    public final List<String> hotspots = new CopyOnWriteArrayList<>();
    private final Application app;
    private final WifiManager wifi;
    private String announcedSsid;

    Phone(Application app) {
        this.app = app;
        wifi = app.getSystemService(WifiManager.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = app.getSystemService(LocationManager.class);
        if (!location.isLocationEnabled()) {
            shadowOf(location).setLocationEnabled(true);
        }
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = quoted(HOME_SSID);
        wifi.enableNetwork(wifi.addNetwork(home), true);
        wifi.reconnect();
        announcedSsid = wifi.getConnectionInfo().getSSID();
    }

    /** Plays the phone's part once. */
    public void play() {
        Intent scanned = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        if (shadowOf(app).hasReceiverForIntent(scanned)) {
            List<ScanResult> results = new ArrayList<>();
            results.add(ShadowScanResult.newInstance(HOME_SSID, "00:00:00:00:00:01", "[WPA2-PSK-CCMP]", -50, 2412));
            for (String hotspot : hotspots) {
                results.add(ShadowScanResult.newInstance(hotspot, "00:00:00:00:00:02", "[ESS]", -40, 2437));
            }
            shadowOf(wifi).setScanResults(results);
            app.sendBroadcast(scanned);
        }
        Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
        WifiConfiguration network = enabled == null ? null : shadowOf(wifi).getWifiConfiguration(enabled.first);
        if (network != null && !network.SSID.equals(wifi.getConnectionInfo().getSSID()) && inRange(network.SSID)) {
            wifi.reconnect();
        }
        String ssid = wifi.getConnectionInfo().getSSID();
        if (!ssid.equals(announcedSsid)) {
            announcedSsid = ssid;
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.CONNECTED)));
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the condition holds, playing the phone's part meanwhile (30 s at most). */
    public void waitUntil(BooleanSupplier condition) throws InterruptedException {
        Ui.waitUntil(() -> {
            play();
            return condition.getAsBoolean();
        }, 30);
    }

    private boolean inRange(String quotedSsid) {
        return quotedSsid.equals(quoted(HOME_SSID)) || hotspots.stream().anyMatch(hotspot -> quotedSsid.equals(quoted(hotspot)));
    }

    private static String quoted(String ssid) {
        return "\"" + ssid + "\"";
    }
}
