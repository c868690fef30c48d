package com.zenvalin.mobile_sdk.nubo.network.api;

import android.content.Context;
import android.net.Network;

import com.zenvalin.mobile_sdk.nubo.network.api.camera.service.CameraService;

import io.reactivex.annotations.Nullable;

/**
 * Interface to be implemented to enable camera network access.
 */
public interface ServiceClient
{
    /**
     * Method to provide the CameraService instance for network operations on the local Nubo network.
     *
     * @param context The context used to access the application resources.
     * @param network The network instance to execute the operations on.
     * @param clientSecret  The client secret to use on the send requests.
     * @return The camera service instance.
     */
    CameraService getCameraService(Context context, @Nullable Network network, String clientSecret);
}
