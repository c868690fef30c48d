/*
 * Callback that receives the camera hotspots found by one scan.
 */
package com.zenvalin.mobile_sdk.connectivity.scanner;

import com.zenvalin.mobile_sdk.wizard.model.CameraHotspot;

import java.util.List;

public interface OnHotspotFoundListener {
    void onScanResult(List<CameraHotspot> cameraHotspots);
}
