package com.zenvalin.mobile_sdk.media_client.media.video;

import com.zenvalin.mobile_sdk.media_client.frame.VideoMode;
import com.zenvalin.mobile_sdk.media_client.media.FormatInfo;

/**
 * The video twin of AudioFormatInfo: a stream's video mode. The formats are built with the size of
 * the stream's picture, which nothing reads back.
 */
public abstract class VideoFormatInfo extends FormatInfo {

    public VideoFormatInfo(final int width, final int height) {
    }

    public abstract VideoMode getVideoMode();
}
