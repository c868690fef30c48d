package com.zenvalin.mobile_sdk.media_client.media.player;

/**
 * These are the values passed to PlaybackListener.onStateChange.
 */
public enum PlaybackState {
    Off,
    Buffering,
    Playing,
    Paused,

    /**
     * The playback has reached the end of the file.
     */
    Ended,

    /**
     * An error has occurred.
     */
    Error
}
