/*
 * Contract for starting and cancelling a scan for camera hotspots.
 */
package com.zenvalin.mobile_sdk.connectivity.scanner;

public interface CameraHotspotScanner {

    void scan();

    void cancel();
}
