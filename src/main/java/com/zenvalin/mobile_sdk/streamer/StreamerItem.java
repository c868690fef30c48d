package com.zenvalin.mobile_sdk.streamer;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;

/**
 * Represents an item for streaming
 */
public final class StreamerItem {

    /**
     * Streamer item does not support any capabilities.
     */
    public static final int CAPABILITY_NONE = 0;

    /**
     * Streamer item supports seeking. Seeking usually means jumping between different time points.
     */
    public static final int CAPABILITY_CAN_SEEK = 1;

    /**
     * Streamer item supports simultaneous playing at different speeds (rates), including even pausing.
     */
    public static final int CAPABILITY_CAN_SPEED_PLAY = 1 << 1;

    /**
     * Streamer item supports stepping. Stepping is playing on frame-by-frame basis.
     */
    public static final int CAPABILITY_CAN_STEP = 1 << 2;

    /**
     * Streamer item supports audio streaming to a server.
     */
    public static final int CAPABILITY_CAN_STREAM_AUDIO = 1 << 3;

    /**
     * Represents current status of the StreamerItem
     */
    public enum StreamerItemStatus {
        /**
         * The item is loaded or initialized. Such state is initial state of an item.
         */
        Unknown,
        /**
         * The item is ready for playback.
         */
        Ready,
        /**
         * The item failed to be played. Detailed cause of the failure can be found in method getFailureReason()
         */
        Failed
    }

    /**
     * Marks an item without a recording. The single-argument createItem uses this value for live
     * streaming.
     */
    private static final long NO_RECORDING_ID = -1;

    /**
     * Item state is written through public setters with no synchronization.
     */
    private final long _recordingId;
    private final long _cameraId;
    private MobileSdkError                      _failureReason;
    private StreamerItemStatus                  _status                     = StreamerItemStatus.Unknown;
    /**
     * Capability flags are distinct bits, so they combine with OR. For example, 1 | 2 | 4 = 7
     * means seek, speed play and step; test one flag with (mask & CAPABILITY_CAN_STEP) != 0.
     */
    private int                                 _capabilitiesMask           = CAPABILITY_NONE;
    private long                                _duration                   = 0;
    private StreamerItemAudioStreamingMethod    _audioStreamingMethod       = StreamerItemAudioStreamingMethod.Unsupported;

    /**
     * Private, so items are created only through createItem.
     */
    private StreamerItem(long cameraId, long recordingId) {
        _cameraId       = cameraId;
        _recordingId    = recordingId;
    }

    /**
     * Creates StreamerItem for live streaming from given camera
     *
     * @param cameraId The identifier of the camera to stream live recording
     *
     * @return The StreamerItem if created properly
     */
    public static StreamerItem createItem(long cameraId) {
        return createItem(cameraId, NO_RECORDING_ID);
    }

    /**
     * Creates StreamerItem for vod streaming from given camera and recording
     *
     * @param cameraId    The identifier of the camera
     * @param recordingId The identifier of the recording
     *
     * @return The StreamerItem if created properly
     */
    public static StreamerItem createItem(long cameraId, long recordingId) {
        return new StreamerItem(cameraId, recordingId);
    }

    /**
     * Gets streaming method (required direction) for audio.
     */
    public StreamerItemAudioStreamingMethod getAudioStreamingMethod() {
        return _audioStreamingMethod;
    }

    /**
     * Gets camera identifier of the item
     */
    public long getCameraId() { return _cameraId; }

    /**
     * Gets mask of capabilities which are:
     *  - CAPABILITY_CAN_SEEK
     *  - CAPABILITY_CAN_SPEED_PLAY
     *  - CAPABILITY_CAN_STEP
     *  - CAPABILITY_CAN_STREAM_AUDIO
     */
    public int getCapabilitiesMask() {
        return _capabilitiesMask;
    }

    /**
     * Gets duration of a StreamerItem. Provides correct duration only when {@link #getStatus()} is {@link StreamerItemStatus#Ready}
     */
    public long getDuration() {
        return _duration;
    }

    /**
     * Gets description of error that occurred while preparing streaming.
     */
    public MobileSdkError getFailureReason() {
        return _failureReason;
    }

    /**
     *  Gets the id of the chosen recording.
     */
    public long getRecordingId() {
        return _recordingId;
    }

    /**
     * Gets current status of the {@link StreamerItem}
     */
    public StreamerItemStatus getStatus() {
        return _status;
    }

    public void setAudioStreamingMethod(StreamerItemAudioStreamingMethod audioStreamingType) {
        _audioStreamingMethod = audioStreamingType;
    }

    public void setCapabilitiesMask(int capabilitiesMask) {
        _capabilitiesMask = capabilitiesMask;
    }

    public void setDuration(long duration) {
        _duration = duration;
    }

    public void setFailureReason(MobileSdkError failureReason) {
        _failureReason = failureReason;
    }

    public void setStatus(StreamerItemStatus status) {
        _status = status;
    }

}
