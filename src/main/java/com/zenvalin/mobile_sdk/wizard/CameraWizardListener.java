package com.zenvalin.mobile_sdk.wizard;

import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;

/**
 * Callbacks can arrive on RxJava background threads, so UI work must be posted to the main thread.
 * The device may be null.
 */
public interface CameraWizardListener {

    /**
     * <h3>onAdded</h3>
     * <p>
     * When camera is added successfully, this callback will be called with camera ID.
     * </p>
     *
     * @param id - ID of the camera
     */
    void onAdded(long id);

    /**
     * <h3>onError</h3>
     * <p>
     * This callback will be called in case of error.
     * </p>
     *
     * @param device    - {@link Device}
     * @param mobileSdkError - {@link MobileSdkError} - Error that occurred
     */
   void onError(Device device, MobileSdkError mobileSdkError);
}
