package com.zenvalin.mobile_sdk.sniffer;

import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;

/**
 * The callback to receive camera related event from {@link CameraSniffer}.
 */
public interface CameraSnifferListener {
    /** Error indicating that `AccessTokenProvider` is not set */
    String ERROR_REASON_TOKEN_PROVIDER_NOT_SET = "Object that implements AccessTokenProvider interface is not set.";

    /** Error indicating that WiFi is disabled */
    String ERROR_REASON_WIFI_DISABLED = "The sniffer requires enabled WiFi to discover cameras.";

    /** Error indicating that Sniffer failed to start */
    String ERROR_REASON_FAILED_TO_START = "Failed to start camera sniffer.";

    /**
     * Indicates about camera found.
     * @param device Found camera.
     */
    void onFound(Device device);

    /**
     * Indicates about camera found manually.
     * @param device Found camera.
     */
    void onFoundManually(Device device);

    /**
     * Indicates about found camera lost.
     * @param device Found camera.
     */
    void onLost(Device device);

    /**
     * Indicates about exceptional case caught in camera sniffer.
     * @param error The mobile sdk error.
     */
    void onError(MobileSdkError error);
}
