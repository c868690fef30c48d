package com.zenvalin.mobile_sdk.wizard.model;

import com.zenvalin.mobile_sdk.api.server.model.ConnectionConfiguration;
import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.wizard.CameraConfigurationManager;

/**
 * One camera addition: the device, the name and zone it is added under, the id the cloud gives
 * it once added, and the camera's own manager and the account's configuration that its steps use.
 */
public class AddCameraBundle {

    public final Device device;
    public final String cameraName;
    public final long zoneId;
    public long cameraId;
    public CameraConfigurationManager cameraConfigurationManager;
    public ConnectionConfiguration connectionConfiguration;

    public AddCameraBundle(Device device, String cameraName, long zoneId) {
        this.device = device;
        this.cameraName = cameraName;
        this.zoneId = zoneId;
    }

    public void setCameraId(long cameraId) {
        this.cameraId = cameraId;
    }
}
