/*
 * Handles one scan-results broadcast. It unregisters itself, reads the WifiManager's latest
 * results, keeps those whose SSID fully matches the regex as CameraHotspot objects, and hands the
 * list to the listener.
 */
package com.zenvalin.mobile_sdk.connectivity.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.wizard.model.CameraHotspot;

import java.util.ArrayList;
import java.util.List;

public class WifiScanResultsReceiver extends BroadcastReceiver {
    private static final String TAG = "WifiScanResultsReceiver";

    private final WifiManager _wifiManager;
    private final String _hotspotNameRegex;
    private final OnHotspotFoundListener _listener;

    public WifiScanResultsReceiver(WifiManager wifiManager, String hotspotNameRegex, OnHotspotFoundListener listener) {
        _wifiManager = wifiManager;
        _hotspotNameRegex = hotspotNameRegex;
        _listener = listener;
    }

    /**
     * Returns an empty list for null results. String.matches needs the whole SSID to match, so
     * with CAM-\d+ the SSID CAM-12 is kept and MyCAM-12 is not.
     */
    private List<CameraHotspot> filterHotspots(List<ScanResult> scanResults) {
        List<CameraHotspot> cameraHotspots = new ArrayList<>();
        if (scanResults != null) {
            Log.i(TAG, "filterHotspots()::" + scanResults.size());

            for (ScanResult scanResult : scanResults) {
                if (scanResult.SSID != null && scanResult.SSID.matches(_hotspotNameRegex)) {
                    Log.i(TAG, "filterHotspots()::" + scanResult.SSID);
                    cameraHotspots.add(new CameraHotspot(scanResult.SSID));
                }
            }
        }
        return cameraHotspots;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregistering first makes each receiver handle a single broadcast; a new scan needs a
        // new receiver.
        context.unregisterReceiver(this);
        Log.i(TAG, "unregisterReceiver()::WifiScanResultsReceiver");

        // With no listener the scan results are not even read.
        if (_listener != null) {
            _listener.onScanResult(filterHotspots(_wifiManager.getScanResults()));
        } else {
            Log.w(TAG, "onScanResult()::Listener is NULL");
        }
    }
}
