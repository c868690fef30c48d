package com.zenvalin.mobile_sdk.media_client.media.video;

import com.zenvalin.mobile_sdk.media_client.frame.VideoMode;
import com.zenvalin.mobile_sdk.media_client.media.FormatInfo;

/**
 * The video twin of AudioFormatInfo: the size of a stream's picture and its video mode.
 */
public abstract class VideoFormatInfo extends FormatInfo {

    private final int _width;
    private final int _height;

    public VideoFormatInfo(final int width, final int height) {
        _width = width;
        _height = height;
    }

    public abstract VideoMode getVideoMode();
}
