package com.zenvalin.mobile_sdk.media_client.media.video.h264;

import com.zenvalin.mobile_sdk.media_client.frame.H264Frame;
import com.zenvalin.mobile_sdk.media_client.frame.VideoMode;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoFormatInfo;

import java.util.List;

/**
 * An H.264 stream's format. It is built with the stream's size (0 when unknown), the length of
 * the NAL unit size prefix (0 for Annex-B start codes) and its parameter sets, which nothing reads
 * back: the parameter sets reach the decoder in band (H264VideoFrameBuffer).
 */
public class H264VideoFormatInfo extends VideoFormatInfo {

    public H264VideoFormatInfo(final int nalUnitLengthSize, final List<H264Frame> sequenceParameterSets,
                               final List<H264Frame> pictureParameterSets) {
        this(0, 0, nalUnitLengthSize, sequenceParameterSets, pictureParameterSets);
    }

    public H264VideoFormatInfo(final int width, final int height, final int nalUnitLengthSize,
                               final List<H264Frame> sequenceParameterSets,
                               final List<H264Frame> pictureParameterSets) {
        super(width, height);
    }

    @Override
    public VideoMode getVideoMode() {
        return VideoMode.H264;
    }
}
