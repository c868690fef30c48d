package com.zenvalin.mobile_sdk.nubo.wizard.listener;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiNetwork;
import com.zenvalin.mobile_sdk.wizard.model.CameraHotspot;

import java.util.List;

/**
 * Methods to be implemented by the app using the SDK.
 *
 * @see com.zenvalin.mobile_sdk.nubo.wizard.BrabeVoWizard
 */
public interface BrabeVoWizardListener {
	/**
	 * BrabeVoWizard informs the app that the smartphone is connected to the WiFi hotspot of the BrabeVo.
	 *
	 * @param networkType The type of network in use.
	 */
	void onConnectedToCamera(int networkType);

	/**
	 * BrabeVoWizard informs the app about the progress during connection to the WiFi hotspot of the BrabeVo.
	 *
	 * @param percentage The connection progress.
	 */
	void onConnectingToCameraProgress(float percentage);

	/**
	 * BrabeVoWizard informs the app that connection to the WiFi hotspot of the BrabeVo has been lost.
	 */
	void onDisconnectedFromCameraUnexpectedly();

	/**
	 * BrabeVoWizard informs the app about a critical error.
	 *
	 * @param error The error which occurred.
	 */
	void onError(MobileSdkError error);

	/**
	 * BrabeVoWizard informs the app that it is finished.
	 */
	void onFinished(long serverResponseCode);

	/**
	 * BrabeVoWizard informs the app that it is prepared for connection to the WiFi hotspot of the BrabeVo.
	 */
	void onPreparedForConnection(List<CameraHotspot> cameraHotspots);

	/**
	 * BrabeVoWizard informs the app about the current WiFi list available.
	 */
	void onWifiListRefresh(List<WifiNetwork> wifiNetworks);
}
