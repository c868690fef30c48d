package com.zenvalin.mobile_sdk.media_client.frame;

import java.util.Arrays;

/**
 * This class is abstract class for video frame, which is maintained by all other video frame types.
 */
public abstract class VideoFrame extends Frame {
    /**
     * Height of the frame.
     */
    public int _height;

    /**
     * Width of the frame.
     */
    public int _width;

    /**
     * Create video frame without duration, stamped with the current time.
     *
     * @param videoData video data
     */
    public VideoFrame(final byte[] videoData) {
        // Duration -1 marks no duration.
        this(videoData, -1, System.currentTimeMillis());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Frames of different classes never match, even with identical bytes. Equality covers only
        // duration, timestamp, data content and size.
        final VideoFrame that = (VideoFrame) obj;
        if (this._duration != that._duration) {
            return false;
        } else if (this._timestamp != that._timestamp) {
            return false;
        } else if (!Arrays.equals(this._data, that._data)) {
            return false;
        } else if (this._width != that._width || this._height != that._height) {
            return false;
        }
        return true;
    }

    /**
     * This method returns the video height in pixels. Returns 0, if video height is unknown.
     *
     * @return video height; or 0, if unknown
     */
    public int getHeight() {
        return _height;
    }

    /**
     * This method returns the video width in pixels. Returns 0, if video width is unknown.
     *
     * @return video width; or 0, if unknown
     */
    public int getWidth() {
        return _width;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same fields as equals, so equal frames hash alike.
        result = prime * result + Arrays.hashCode(_data);
        result = prime * result + _duration;
        // Folds the 64-bit timestamp into 32 bits, as Long.hashCode does.
        result = prime * result + (int) (_timestamp ^ (_timestamp >>> 32));
        result = prime * result + _width;
        result = prime * result + _height;
        return result;
    }

    /**
     * This method returns true if this frame is a key frame.
     *
     * @return true if this frame is a key frame
     */
    public abstract boolean isKeyFrame();

    /**
     * This method returns true if this frame is a privacy frame.
     *
     * @return true if this frame is a privacy frame
     */
    public boolean isPrivacyFrame() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSeekable() {
        // JPEG frames are always seekable; MPEG-4 frames only when they are I-frames.
        return isKeyFrame();
    }

    /**
     * This method returns true if this frame is property frame.
     *
     * @return true if this frame is property frame
     */
    public boolean isPropertySet() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Uses the enum constant name, such as MJPEG, not VideoMode.toString, which gives Motion
        // JPEG.
        return getVideoMode().name();
    }

    /**
     * Create video frame.
     *
     * @param videoData video data
     * @param duration duration of the frame
     * @param timestamp timestamp of the frame
     */
    public VideoFrame(final byte[] videoData, final int duration, final long timestamp) {
        // The array is stored as given, not copied, so later changes to it show in the frame.
        this._data = videoData;
        this._duration = duration;
        this._timestamp = timestamp;
    }

    /**
     * This method returns the video mode of the frame. Since {@link VideoFrame} is abstract class, this should always
     * return the actual video mode of the specific video frame.
     *
     * @return video mode of the frame
     */
    public abstract VideoMode getVideoMode();
}
