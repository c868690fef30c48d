package com.zenvalin.mobile_sdk.media_client;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackState;

/**
 * Playback control shared by the clients. Live clients ignore seeking, stepping and speed.
 */
public interface MediaClient {

    public static enum PlayAudioState {

        Off,
        On,
        MuteDueToTalk,
    }

    /**
     * @return - The end media server's buffer timestamp
     */
    public long getBufferEndTimestampMs();

    /**
     * @return - The current playing timestamp
     */
    public long getCurrentTimestamp();

    /**
     * Skips playing to a specific position within the buffer
     *
     * @param mDifferenceFromStartMs - Milliseconds from the start of the buffer
     */
    public void jumpTo(long mDifferenceFromStartMs);


    /**
     * Pauses the video playback if initialized
     */
    public void pause();

    /**
     * Pushing the start button, everything should start playing
     * In case the client already past that step, resumes instead of playing
     */
    public void play();

    /**
     * Releases the media client
     */
    public void release();

    /**
     * Resumes playback if paused
     */
    public void resume();

    /**
     * Sets the playback speed rate
     *
     * @param speedRate - The playback speed representing coefficient
     */
    public void setSpeedRate(float speedRate);

    /**
     * Adds or reduces playback time by specific value
     *
     * @param seconds - The delta to use, affects playing future (positive) or past (negative)
     */
    public void stepBy(int seconds);

    /**
     * Stops playback
     */
    public void stop();

    /**
     * Mutes or unmutes audio player if initialized
     *
     * @param mute - flag to mute or unmute
     */
    public void muteAudio(boolean mute);

    /**
     * The clients call these from frame-delivery, player and helper threads, not necessarily the
     * main thread.
     */
    public interface StreamListener {

        public void onBufferTimeChanged(final long bufferedMs);

        public void onError(MobileSdkError error);

        /**
         * The live client calls this for every non-null video frame, before decoding.
         */
        public void onFrameReceived(long timestamp);

        public void onIntervalReady(final long startTime, final long endTime);

        /**
         * Sent only when the state actually changes.
         */
        public void onPlaybackStateChange(final PlaybackState state);

        public void onVideoFrameReceived(final byte[] frame, final long timestamp, final int offset, final int length, int sliceSize, int codecType);
    }
}
