package com.zenvalin.mobile_sdk.media_client.media.video.h264;

import com.zenvalin.mobile_sdk.media_client.frame.H264Frame;
import com.zenvalin.mobile_sdk.media_client.frame.VideoMode;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoFormatInfo;

import java.util.List;

/**
 * An H.264 stream's format: its size (0 when unknown), the length of the NAL unit size prefix
 * (0 for Annex-B start codes) and its sequence and picture parameter sets.
 */
public class H264VideoFormatInfo extends VideoFormatInfo {

    private final int _nalUnitLengthSize;
    private final List<H264Frame> _sequenceParameterSets;
    private final List<H264Frame> _pictureParameterSets;

    public H264VideoFormatInfo(final int nalUnitLengthSize, final List<H264Frame> sequenceParameterSets,
                               final List<H264Frame> pictureParameterSets) {
        this(0, 0, nalUnitLengthSize, sequenceParameterSets, pictureParameterSets);
    }

    public H264VideoFormatInfo(final int width, final int height, final int nalUnitLengthSize,
                               final List<H264Frame> sequenceParameterSets,
                               final List<H264Frame> pictureParameterSets) {
        super(width, height);
        _nalUnitLengthSize = nalUnitLengthSize;
        _sequenceParameterSets = sequenceParameterSets;
        _pictureParameterSets = pictureParameterSets;
    }

    @Override
    public VideoMode getVideoMode() {
        return VideoMode.H264;
    }
}
