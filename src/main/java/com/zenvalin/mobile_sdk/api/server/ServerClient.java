package com.zenvalin.mobile_sdk.api.server;

import com.zenvalin.mobile_sdk.api.server.api.ServerServiceApi;
import com.zenvalin.mobile_sdk.connectivity.CameraHotspotClient;

import io.reactivex.Single;

/**
 * The cloud server: its REST API, and a wait for the phone to reach it again after a camera's
 * hotspot.
 */
public interface ServerClient {

    ServerServiceApi api();

    /**
     * Waits until the phone has left the camera's hotspot, then pings the server.
     *
     * @return true once the server answers, false when it cannot be reached; an error when it
     * answers with one.
     */
    Single<Boolean> awaitInternetConnection(CameraHotspotClient cameraHotspotClient);
}
