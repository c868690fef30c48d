package com.zenvalin.mobile_sdk.media_client.media.video;

import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.frame.H264Frame;
import com.zenvalin.mobile_sdk.media_client.frame.VideoFrame;

/**
 * What the players hold of a video frame: its data, timestamp and content type, and the NAL unit
 * type that decides whether it carries a picture. A frame of another format is a picture, typed
 * IDR_SLICE when it is a key frame and NON_IDR_SLICE otherwise.
 */
public class EfficientVideoFrame extends Frame {

    private final String _contentType;
    private final boolean _isSeekable;
    private final H264Frame.NalUnitType _type;

    public EfficientVideoFrame(final VideoFrame videoFrame) {
        _data = videoFrame.getData();
        _duration = videoFrame.getDuration();
        _timestamp = videoFrame.getTimestamp();
        _contentType = videoFrame.getContentType();
        _isSeekable = videoFrame.isSeekable();
        if (videoFrame instanceof H264Frame) {
            _type = ((H264Frame) videoFrame).getNalUnitType();
        } else {
            _type = videoFrame.isKeyFrame() ? H264Frame.NalUnitType.IDR_SLICE : H264Frame.NalUnitType.NON_IDR_SLICE;
        }
    }

    @Override
    public String getContentType() {
        return _contentType;
    }

    public H264Frame.NalUnitType getType() {
        return _type;
    }

    @Override
    public boolean isSeekable() {
        return _isSeekable;
    }
}
