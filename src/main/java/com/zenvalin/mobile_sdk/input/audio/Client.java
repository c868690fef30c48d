/*
 * Minimal lifecycle contract, start and stop, shared by the audio input parts.
 */
package com.zenvalin.mobile_sdk.input.audio;

public interface Client
{
    void start();

    void stop();
}
