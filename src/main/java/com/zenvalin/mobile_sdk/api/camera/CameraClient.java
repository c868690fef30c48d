package com.zenvalin.mobile_sdk.api.camera;

import com.zenvalin.mobile_sdk.api.camera.api.CameraServiceApi;

/**
 * A camera on the local network, reached over its own HTTP API.
 */
public interface CameraClient {

    CameraServiceApi getService();
}
