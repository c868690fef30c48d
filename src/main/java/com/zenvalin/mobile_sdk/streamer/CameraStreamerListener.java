package com.zenvalin.mobile_sdk.streamer;

/**
 * onStatusChanged and onPlaybackStateChanged can arrive on a background thread, including the
 * RxJava io thread used for item preparation. On failures, the status change is delivered before
 * the playback change.
 */
public interface CameraStreamerListener {

    /**
     * The method is fired on streamer player audio streaming state changes
     *
     * @param newState        New audio streaming state of the player
     */
    void onAudioStreamingStateChanged(CameraStreamer.CameraStreamerAudioStreamingState newState);

    /**
     * The method is fired when duration of a StreamerItem changes.
     *
     * @param duration Duration of the StreamerItem.
     */
    void onCurrentItemDurationChanged(long duration);

    /**
     * The method is fired when status of the loaded StreamerItem changes.
     *
     * @param status The current status of the StreamerItem.
     */
    void onCurrentItemStatusChanged(StreamerItem.StreamerItemStatus status);

    /**
     * The method is fired when PlaybackState changes.
     * When playback state is set to CameraStreamerPlaybackState.Buffering new data may be required to continue showing frames.
     * On the other hand when playback state is set to CameraStreamerPlaybackState.Playing it means that presentation position is progressing.
     *
     * @param newState        New playback state of the player
     */
    void onPlaybackStateChanged(CameraStreamer.CameraStreamerPlaybackState newState);

    /**
     * The method is fired when the requested snapshot call has been completed.
     *
     * @param imageData        The image as byte array
     * @param timestampInMs    The timestamp the snapshot was taken from
     */
    void onSnapshotTaken(byte[] imageData, long timestampInMs);

    /**
     * The method is fired when status of the CameraStreamer changes.
     *
     * @param newStatus New status of the CameraStreamer
     */
    void onStatusChanged(CameraStreamer.CameraStreamerStatus newStatus);
}
