/*
 * Enumerates the ways a streamer item can push audio to a server.
 */
package com.zenvalin.mobile_sdk.streamer;

public enum StreamerItemAudioStreamingMethod {
    /**
     * No audio push client is created, and starting or stopping sets a not-streaming reason.
     */
    Unsupported,
    /**
     * Starting audio streaming mutes playback audio, and stopping unmutes it.
     */
    HalfDuplex,
    FullDuplex
}
