package com.zenvalin.mobile_sdk.wizard.model;

import com.zenvalin.mobile_sdk.camera_core.data.Device;

/**
 * One camera addition: the device, the name and zone it is added under, and the id the cloud gives
 * it once added.
 */
public class AddCameraBundle {

    public final Device device;
    public final String cameraName;
    public final long zoneId;
    public long cameraId;

    public AddCameraBundle(Device device, String cameraName, long zoneId) {
        this.device = device;
        this.cameraName = cameraName;
        this.zoneId = zoneId;
    }

    public void setCameraId(long cameraId) {
        this.cameraId = cameraId;
    }
}
