/*
 * Callbacks the doorbell wizard uses to hand each step's outcome back to the caller, who answers
 * by calling the next wizard method; failures at any step arrive through onError.
 */
package com.zenvalin.mobile_sdk.doorbell.wizard;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiNetwork;
import com.zenvalin.mobile_sdk.wizard.model.CameraHotspot;

import java.util.List;

public interface DoorbellWizardListener {

   void onError(MobileSdkError mobileSdkError);

   void onWifiListRefresh(List<WifiNetwork> wifiNetworkList);

   void onPreparedForConnection(List<CameraHotspot> cameraHotspots);

   void onDisconnectedFromCameraUnexpectedly();

   void onConnectedToCamera();

   void onFinished(long cameraId);
}
