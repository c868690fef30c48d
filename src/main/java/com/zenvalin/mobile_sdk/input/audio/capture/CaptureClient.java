/*
 * Extends the start/stop contract with getState for capture clients.
 */
package com.zenvalin.mobile_sdk.input.audio.capture;

import com.zenvalin.mobile_sdk.input.audio.Client;

public interface CaptureClient extends Client
{
    int getState();
}
