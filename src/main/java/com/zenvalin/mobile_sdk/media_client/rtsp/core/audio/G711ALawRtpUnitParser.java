/*
 * Turns each RTP payload of an A-law G.711 stream into one G711ALawFrame holding the whole
 * payload, stamped with the RTP timestamp and the session's sample and bit rates. The mono format
 * info is built once in the constructor; parseRtpUnit ignores its size, marker and metaStream
 * arguments, and getParameters returns null.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.audio;

import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.audio.g711.G711ALawAudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.audio.g711.G711ALawFrame;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp.AbstractRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.FmtpData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class G711ALawRtpUnitParser extends AbstractRtpUnitParser {

    private G711ALawAudioFormatInfo _formatInfo;

    public G711ALawRtpUnitParser(int sampleRate, int bitRate, FmtpData fmtpData) throws IOException {
        super(sampleRate, bitRate, fmtpData);
        // Channel count is fixed at 1, so the format always reports mono at the negotiated sample
        // rate.
        _formatInfo = new G711ALawAudioFormatInfo(sampleRate, 1);
    }

    public AudioFormatInfo getAudioFormatInfo() {
        return _formatInfo;
    }

    @Override
    public List<Frame> parseRtpUnit(byte[] payload, int width, int height, int marker_bit, long timestamp, boolean metaStream) throws IOException {
        List<Frame> frames = new ArrayList<Frame>();

        frames.add(new G711ALawFrame(payload, 0, timestamp, _sampleRate, _bitRate));

        return frames;
    }

    @Override
    public Frame[] getParameters() {
        return null;
    }
}
