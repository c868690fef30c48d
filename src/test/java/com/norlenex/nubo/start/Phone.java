package com.norlenex.nubo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi, where Robolectric's WifiManager leaves off: it has a home network, and sees
 * it and the given hotspots in its scans; it delivers the scan results (SCAN_RESULTS_AVAILABLE) to
 * whoever waits for them, joins the network that the app enabled last (or its home network again,
 * once that one is removed), and says so (STATE_CHANGE). It looks every 50 ms of the main looper.
 */
final class Phone implements Runnable {

    static final String HOME_SSID = "Home";

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final int homeId;
    private int joinedId = -1;

    Phone(String... hotspots) {
        List<ScanResult> seen = new ArrayList<>();
        seen.add(ShadowScanResult.newInstance(HOME_SSID, "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2412));
        for (String hotspot : hotspots) {
            seen.add(ShadowScanResult.newInstance(hotspot, "02:00:00:00:00:02", "[ESS]", -40, 2437));
        }
        shadowOf(wifi).setScanResults(seen);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"" + HOME_SSID + "\"";
        homeId = wifi.addNetwork(home);
        connect(homeId);
        // Robolectric cannot look a name up on one network (the JVM has no
        // InetAddress.getAllByNameOnNet), so the phone lists no Wi-Fi Network: the app's look-ups
        // then go through the system's resolver.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        for (Network network : connectivity.getAllNetworks()) {
            if (connectivity.getNetworkInfo(network).getType() == ConnectivityManager.TYPE_WIFI) {
                shadowOf(connectivity).removeNetwork(network);
            }
        }
        main.post(this);
    }

    @Override
    public void run() {
        Intent scanned = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        if (shadowOf(app).hasReceiverForIntent(scanned)) {
            app.sendBroadcast(scanned);
        }
        Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
        int wanted = enabled != null && shadowOf(wifi).getWifiConfiguration(enabled.first) != null ? enabled.first : homeId;
        if (wanted != joinedId) {
            join(wanted);
        }
        main.postDelayed(this, 50);
    }

    void stop() {
        main.removeCallbacks(this);
    }

    private void connect(int networkId) {
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID(shadowOf(wifi).getWifiConfiguration(networkId).SSID.replace("\"", ""));
        shadowOf(joined).setNetworkId(networkId);
        shadowOf(wifi).setConnectionInfo(joined);
        joinedId = networkId;
    }

    private void join(int networkId) {
        connect(networkId);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED)));
    }
}
