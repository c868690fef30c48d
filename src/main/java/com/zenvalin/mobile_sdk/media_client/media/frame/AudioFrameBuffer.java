package com.zenvalin.mobile_sdk.media_client.media.frame;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.media_client.exception.CameraStreamError;
import com.zenvalin.mobile_sdk.media_client.frame.AudioFrame;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * This class buffers audio frames provided by a stream and provides a thread-safe pull method.
 */
public class AudioFrameBuffer implements IFrameHolder<AudioFrame, AudioFrame> {

    /**
     * Audio frames.
     */
    private final Queue<AudioFrame> _frames = new ConcurrentLinkedQueue<>();

    /**
     * Timestamps of the pushed frames mapped to their position in the queue. We search this
     * list if the client requests the frame belonging to the given timestamp in setTimestamp
     * and skip all frames before the frame we found.
     */
    private final ConcurrentSkipListMap<Long, Integer> _keyFrames = new ConcurrentSkipListMap<>();
    /**
     * Starting timestamp of this stream.
     */
    private long _startingTimestamp;
    /**
     * Timestamp of last element put to the frame buffer.
     */
    private volatile long _lastTimestamp;
    /**
     * Flag if the frame buffer is closed.
     */
    private boolean _isClosed = false;

    @Override
    public void push(final AudioFrame frame) {
        // 0 means not set yet, so a first frame stamped 0 is replaced by the next frame's
        // timestamp.
        if (_startingTimestamp == 0) {
            _startingTimestamp = frame.getTimestamp();
        }
        // Only frames strictly newer than the last pushed one are queued, unless the queue is
        // empty; duplicates and older frames are dropped. _lastTimestamp is only updated for
        // queued frames.
        if (_frames.size() == 0 || _lastTimestamp < frame.getTimestamp()) {
            _frames.add(frame);
            // Maps the timestamp to the index the frame had in the queue when it was pushed.
            _keyFrames.put(frame.getTimestamp(), _frames.size() - 1);
            _lastTimestamp = frame.getTimestamp();
        }
    }

    @Override
    public void clear() {
        _frames.clear();
        _keyFrames.clear();
    }

    /**
     * Setting the close flag of the audio buffer.
     */
    public void close() {
        _isClosed = true;
    }

    /**
     * Size of audio frame buffer.
     *
     * @return The size of the internal buffer.
     */
    public int getSize() {
        return _frames.size();
    }

    /**
     * We store the starting timestamp of this stream.
     *
     * @return The timestamp of the first audio frame.
     */
    public long getStartingTimestamp() {
        return _startingTimestamp;
    }

    /**
     * To let the user of this class know when it could start playing.
     *
     * @return True if we have any frames in our buffer.
     */
    public boolean hasEnoughFrames() {
        return _frames.size() > 0;
    }

    /**
     * Gets the close flag of the audio buffer.
     *
     * @return true if the buffer is closed.
     */
    public boolean isClosed() {
        return _isClosed;
    }

    public synchronized void setTimestamp(final long timestamp) {
        // Zero or negative timestamps leave the queue untouched.
        if (timestamp > 0) {
            // Latest indexed timestamp at or before the target; with none, nothing is dropped.
            Map.Entry<Long, Integer> entry = _keyFrames.floorEntry(timestamp);
            // Frames are dropped while the last pushed timestamp is below the target or the head
            // is older than this entry, and dropping stops once the buffer is closed.
            if (entry != null) {
                // removing all frames which are not needed to reach the timestamp
                while (_frames.peek() != null && (_lastTimestamp < timestamp || entry.getKey() > _frames.peek().getTimestamp()) && !_isClosed) {
                    _frames.poll();
                }
            }
        }
    }

    @Override
    public synchronized AudioFrame getNext() throws MobileSdkError {
        // An empty buffer throws END_OF_STREAM once closed and NO_FRAME_AVAILABLE_ERROR while
        // still open, so callers can tell whether to retry.
        if (_frames.peek() != null) {
            return _frames.poll();
        } else {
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
