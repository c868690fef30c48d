/*
 * Scans for Wi-Fi networks whose SSID fully matches a regular expression. scan() turns Wi-Fi on if
 * needed, requests a scan, then registers a fresh WifiScanResultsReceiver for the scan-results
 * broadcast. That receiver filters the results and calls the listener. cancel() unregisters the
 * current receiver.
 */
package com.zenvalin.mobile_sdk.connectivity.scanner;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.zenvalin.mobile_sdk.camera_core.util.Log;

public class CameraHotspotScannerImpl implements CameraHotspotScanner {

    private static final String TAG = "CameraHotspotScannerImp";

    private final Context _context;
    private final WifiManager _wifiManager;
    private final String _hotspotNameRegex;
    private final OnHotspotFoundListener _listener;

    /**
     * Receiver from the latest scan(); it is replaced on each call and is null until the first
     * one.
     */
    private WifiScanResultsReceiver _wifiScanResultsReceiver;

    public CameraHotspotScannerImpl(Context context, String hotspotNameRegex, OnHotspotFoundListener listener) {
        _context = context;
        _hotspotNameRegex = hotspotNameRegex;
        _listener = listener;
        _wifiManager = (WifiManager) _context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    private WifiScanResultsReceiver newWifiScanResultsReceiver() {
        return new WifiScanResultsReceiver(_wifiManager, _hotspotNameRegex, _listener);
    }

    @Override
    public void cancel() {
        try {
            _context.unregisterReceiver(_wifiScanResultsReceiver);
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "cancel()::Failed to unregister: " + ex.getMessage());
        }
    }

    @Override
    public void scan() {
        if (!_wifiManager.isWifiEnabled()) {
            _wifiManager.setWifiEnabled(true);
        }

        try {
            Log.i(TAG, "scan()::_wifiManager.startScan()");
            _wifiManager.startScan();
            // The previous receiver is dropped first so one scanner never keeps two registered.
            if (_wifiScanResultsReceiver != null) {
                cancel();
            }
            _wifiScanResultsReceiver = newWifiScanResultsReceiver();
            _context.registerReceiver(_wifiScanResultsReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            Log.i(TAG, "scan()::Registered");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "scan()::Failed", e);
        }
    }

}
