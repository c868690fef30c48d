package com.zenvalin.mobile_sdk.media_client.media.video.h264;

import com.zenvalin.mobile_sdk.media_client.frame.H264Frame;
import com.zenvalin.mobile_sdk.media_client.media.frame.VideoFrameBuffer;
import com.zenvalin.mobile_sdk.media_client.media.video.EfficientVideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;

/**
 * Buffers H.264 NAL units in arrival order. Decoding must start at an IDR slice, so the IDR slices
 * are indexed as key frames, and the latest parameter sets are kept to prepare a decoder that
 * starts past the first ones.
 */
public class H264VideoFrameBuffer extends VideoFrameBuffer<H264Frame> {

    private volatile H264Frame _sequenceParameterSet;
    private volatile H264Frame _pictureParameterSet;

    public H264VideoFrameBuffer() {
        super(true);
    }

    /**
     * Every unit is kept: the parameter sets and the slices of one picture share its timestamp.
     */
    @Override
    public void push(final H264Frame frame) {
        if (frame.getNalUnitType() == H264Frame.NalUnitType.SPS) {
            _sequenceParameterSet = frame;
        } else if (frame.getNalUnitType() == H264Frame.NalUnitType.PPS) {
            _pictureParameterSet = frame;
        }
        if (_startingTimestamp == 0) {
            _startingTimestamp = frame.getTimestamp();
        }
        if (frame.isKeyFrame() && !_keyFrames.containsKey(frame.getTimestamp())) {
            _keyFrames.put(frame.getTimestamp(), _frames.size());
        }
        _frames.add(new EfficientVideoFrame(frame));
        _lastTimestamp = frame.getTimestamp();
    }

    /**
     * Ready once the buffer has reached the offset from its start and holds an IDR slice at or
     * before it.
     */
    @Override
    public boolean isBufferReady(final long offsetFromStartMs) {
        final long timestamp = _startingTimestamp + offsetFromStartMs;
        return _lastTimestamp >= timestamp && _keyFrames.floorKey(timestamp) != null;
    }

    @Override
    public void prepareDecoder(final VideoDecoder videoDecoder) {
        if (_sequenceParameterSet != null && _pictureParameterSet != null) {
            videoDecoder.decode(_sequenceParameterSet.getData());
            videoDecoder.decode(_pictureParameterSet.getData());
        }
    }
}
