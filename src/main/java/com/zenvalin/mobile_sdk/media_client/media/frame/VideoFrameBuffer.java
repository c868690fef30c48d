package com.zenvalin.mobile_sdk.media_client.media.frame;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.exception.CameraStreamError;
import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.frame.VideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.video.EfficientVideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;
import com.zenvalin.mobile_sdk.media_client.media.video.h264.H264VideoFrameBuffer;
import com.zenvalin.mobile_sdk.media_client.media.video.mjpeg.MjpegVideoFrameBuffer;
import com.zenvalin.mobile_sdk.media_client.media.video.mpeg4.Mpeg4VideoFrameBuffer;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * This class buffers video frames provided by a stream and provides a thread-safe pull method.
 */
public abstract class VideoFrameBuffer<E extends VideoFrame> implements IFrameHolder<E, EfficientVideoFrame> {

    private static final String LOG_TAG = "VideoFrameBuffer";
    /**
     * Delay in milliseconds between retries while waiting for the requested frame.
     */
    public static final int DELAY_BETWEEN_RETRIES = 100;
    /**
     * Video frames.
     */
    public final Queue<EfficientVideoFrame> _frames = new ConcurrentLinkedQueue<>();
    /**
     * List of timestamps belonging to keyframes. We search this list if the client requests the
     * frame belonging to the given timestamp in setTimestamp. Then we check in the subsequent frames
     * list if the needed keyframe can be found. After that we skip all frames until the frame we
     * found.
     */
    public final ConcurrentSkipListMap<Long, Integer> _keyFrames = new ConcurrentSkipListMap<>();
    /**
     * Timestamp of last element put to the frame buffer.
     */
    public volatile long _lastTimestamp;
    /**
     * Timestamp of the last frame returned by getNext.
     */
    public volatile long _currentTimestamp;
    /**
     * Starting timestamp of this stream.
     */
    public long _startingTimestamp;

    /**
     * Number of frames, which need to be skipped to let the decoder work correctly
     */
    public int _numberOfNeededSkips;

    /**
     * Flag to determine whether the decoder is keyframe based or not.
     * True stands for keyframe based decoder, false for non-keyframe based decoder.
     */
    private boolean _isKeyFrameBased = false;

    /**
     * Flag if the frame buffer is closed.
     */
    private volatile boolean _isClosed = false;

    /**
     * @param isKeyFrameBased Whether the decoder is keyframe based.
     */
    public VideoFrameBuffer(final boolean isKeyFrameBased) {
        // Fixed at construction; decides in setTimestamp whether any skips are computed.
        _isKeyFrameBased = isKeyFrameBased;
    }

    /**
     * Creates the video frame buffer object, which handles the parsing of the data flow frames.
     * @param videoFormat The used video format.
     * @return A new video frame buffer object.
     * @throws MobileSdkError if a not supported video format is chosen.
     */
    public static VideoFrameBuffer createVideoFrameBuffer(final VideoDecoder.VideoFormat videoFormat) throws MobileSdkError {
        // A null format makes this switch throw NullPointerException; formats not listed give
        // error code 2.
        switch (videoFormat) {
            case H264:
                return new H264VideoFrameBuffer();
            case MPEG4:
                return new Mpeg4VideoFrameBuffer();
            case MJPEG:
                return new MjpegVideoFrameBuffer();
            default:
                throw MobileSdkErrorFactory.getErrorByCode(2,
                        CameraStreamError.INVALID_VIDEO_FORMAT.getDescription());
        }
    }

    /**
     * Calculates the number of frames between the provided start and end timestamp.
     * @param startTimestamp The start timestamp.
     * @param endTimestamp The end timestamp.
     * @return The number of frames between the start and end timestamp.
     */
    private int getFramesBetweenTimestamps(final long startTimestamp, final long endTimestamp) {
        // Counts queued frames with start <= timestamp < end, e.g. frames at 0, 40, 80, 120 with
        // start 40 and end 100 give 2. Stops at the first frame at or past end, so it relies on
        // the queue being in ascending timestamp order.
        int numberOfFrames = 0;
        Iterator<EfficientVideoFrame> frameIterator = _frames.iterator();
        while (frameIterator.hasNext()) {
            Frame nextFrame = frameIterator.next();
            if (nextFrame.getTimestamp() < startTimestamp) {
                continue;
            }
            if (nextFrame.getTimestamp() >= endTimestamp) {
                return numberOfFrames;
            }
            numberOfFrames++;
        }
        return numberOfFrames;
    }

    /**
     * This method has to be implemented for the different codec types. Sets the configuration data needed
     * to initialize the video decoder.
     *
     * @param videoDecoder
     */
    public abstract void prepareDecoder(final VideoDecoder videoDecoder);

    @Override
    public void clear() {
        // Only queued frames and the keyframe index are dropped; the close flag, timestamps and
        // skip count stay as they were.
        _frames.clear();
        _keyFrames.clear();
    }

    /**
     * Setting the close flag of the video buffer.
     */
    public void close() {
        _isClosed = true;
    }

    /**
     * Returns a flag, if the buffer is ready for the provided timestamp, which indicates
     * that we can start decoding.
     *
     * @param timestamp
     * @return true if we can start decoding
     */
    public abstract boolean isBufferReady(long timestamp);

    /**
     * Gets the timestamp of the last retrieved frame.
     *
     * @return The timestamp of the last retrieved frame.
     */
    public synchronized long getCurrentTimestamp() {
        return _currentTimestamp;
    }

    /**
     * The last timestamp of the buffer.
     *
     * @return The last timestamp of the buffer.
     */
    public long getLastTimestamp() {
        return _lastTimestamp;
    }

    /**
     * Gets the number of needed skips.
     *
     * @return number of necessary skips.
     */
    public int getNumberOfNeededSkips() {
        return _numberOfNeededSkips;
    }

    /**
     * Size of video frame buffer.
     *
     * @return The size of the internal buffer.
     */
    public int getSize() {
        return _frames.size();
    }

    /**
     * We store the starting timestamp of this stream.
     *
     * @return The timestamp of the first video frame.
     */
    public long getStartingTimestamp() {
        return _startingTimestamp;
    }

    public synchronized void setTimestamp(final long timestamp) {
        Log.d(LOG_TAG, "setTimestamp() called with: timestamp = [" + timestamp + "]");
        // Zero or negative timestamps mean starting at the head of the queue with no skips.
        if (timestamp > 0) {
            // wait for the frame the user seeks for
            while (_lastTimestamp < timestamp) {
                // Polls every DELAY_BETWEEN_RETRIES ms until a frame at or past the target has
                // been pushed; if the buffer is closed first, returns with the queue and skip
                // count unchanged.
                if (_isClosed) {
                    return;
                }
                ThreadUtils.sleep(DELAY_BETWEEN_RETRIES);
            }
            // For a decoder without dependencies between the frames, the number
            // of needed skipped frames is 0.
            if (!_isKeyFrameBased) {
                _numberOfNeededSkips = 0;
                // Playing starts at the frame asked for.
                while (_frames.peek() != null && _frames.peek().getTimestamp() < timestamp) {
                    _frames.poll();
                }
                return;
            }
            // get the nearest keyframe for the user requested timestamp
            Map.Entry<Long, Integer> entry = _keyFrames.floorEntry(timestamp);
            // floorEntry picks the latest keyframe at or before the target.
            if (entry != null) {
                // Frames from the keyframe up to the target must be decoded but not shown; e.g.
                // keyframe 40 and target 100 with frames 40 and 80 queued give 2 skips.
                _numberOfNeededSkips = getFramesBetweenTimestamps(entry.getKey(), timestamp);
                // removing all frames which are not needed to reach the timestamp
                while (_frames.peek() != null && _frames.peek().getTimestamp() < entry.getKey()) {
                    _frames.poll();
                }
            } else {
                // No keyframe found, which can be used as start point, so we have to start from the
                // beginning.
                _numberOfNeededSkips = 0;
            }
        } else {
            // start point is set to the beginning, so all frames can be proceeded without skipping
            _numberOfNeededSkips = 0;
        }
    }

    @Override
    public synchronized EfficientVideoFrame getNext() throws MobileSdkError {
        if (_frames.peek() != null) {
            // The timestamp is read before polling so getCurrentTimestamp reports the frame just
            // handed out.
            _currentTimestamp = _frames.peek().getTimestamp();
            return _frames.poll();
        } else {
            // An empty buffer throws END_OF_STREAM once closed and NO_FRAME_AVAILABLE_ERROR while
            // still open, so callers can tell whether to retry.
            if (_isClosed) {
                throw MobileSdkErrorFactory.getErrorByCode(1,
                        CameraStreamError.END_OF_STREAM.getDescription());
            } else {
                throw MobileSdkErrorFactory.getErrorByCode(1,
                        CameraStreamError.NO_FRAME_AVAILABLE_ERROR.getDescription());
            }
        }
    }
}
