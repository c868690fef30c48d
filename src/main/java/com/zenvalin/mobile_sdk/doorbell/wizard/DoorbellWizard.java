/*
 * Public entry point for the doorbell setup wizard. The factory methods return a
 * DoorbellWizardImpl bound to a context, a listener and an access-token provider, and the abstract
 * methods are the steps callers drive on it.
 */
package com.zenvalin.mobile_sdk.doorbell.wizard;

import android.content.Context;

import com.zenvalin.mobile_sdk.network_provider.environment.Environments;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiNetwork;
import com.zenvalin.mobile_sdk.token_provider.AccessTokenProvider;
import com.zenvalin.mobile_sdk.wizard.model.CameraHotspot;

import java.util.Map;

public abstract class DoorbellWizard {

    /**
     * Uses the base URL of Environments.DEFAULT_ENVIRONMENT.
     */
    public static DoorbellWizard create(Context context, DoorbellWizardListener listener, AccessTokenProvider accessTokenProvider) {
        return create(context, listener, accessTokenProvider, Environments.DEFAULT_ENVIRONMENT.getBaseUrl());
    }

    /**
     * Every instance from either factory is a DoorbellWizardImpl built with the given arguments.
     */
    public static DoorbellWizard create(Context context, DoorbellWizardListener listener, AccessTokenProvider accessTokenProvider, String baseUrl) {
        return new DoorbellWizardImpl(context, listener, accessTokenProvider, baseUrl);
    }

    public abstract void cancelCurrentOperation();

    public abstract void connectToCamera(CameraHotspot cameraHotspot);

    /**
     * Takes the Wi-Fi network for the camera together with a MAC address string.
     */
    public abstract void connectCameraToNetwork(WifiNetwork wifiNetwork, String macAddress);

    public abstract void disconnectFromDoorbellHotspot();

    public abstract void prepareForConnection(Map<String, String> cameraSettings);

    public abstract void refreshWifiList();
}
