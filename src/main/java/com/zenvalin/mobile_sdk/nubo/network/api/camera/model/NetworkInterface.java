package com.zenvalin.mobile_sdk.nubo.network.api.camera.model;

/**
 * Marker interface for network data types such as the Access Point Name(APN).
 */
public interface NetworkInterface
{
}
