package com.zenvalin.mobile_sdk.input.audio.stream;

import com.zenvalin.mobile_sdk.input.audio.state.State;

/**
 * getState returns one of the State values.
 */
public interface PushMediaStream {

    @State
    int getState();

    /**
     * Implementations may drop the frame instead of blocking.
     */
    void putAudio(final byte[] buffer);

    /**
     * Starts pushing queued audio to the URL on a background thread.
     * */
    void start();

    /**
     * Stops the push thread and closes the socket.
     * */
    void stop();
}
