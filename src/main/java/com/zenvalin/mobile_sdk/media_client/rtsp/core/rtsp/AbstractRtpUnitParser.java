/*
 * Base for per-codec RTP depacketizers. It stores the negotiated sample rate, bit rate and fmtp
 * attributes, which subclasses read directly through the public fields, and leaves payload parsing
 * and parameter frames to those subclasses.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp;

import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.FmtpData;

import java.io.IOException;
import java.util.List;

public abstract class AbstractRtpUnitParser {

    public int _sampleRate;
    public int _bitRate;
    public FmtpData _fmtpData;

    public AbstractRtpUnitParser(int sampleRate, int bitRate, FmtpData fmtpData) {
        _sampleRate = sampleRate;
        _bitRate = bitRate;
        _fmtpData = fmtpData;
    }

    public int getBitRate() {
        return _bitRate;
    }

    public int getSampleRate() {
        return _sampleRate;
    }

    /**
     * Parses the payload of one RTP unit into a list of frames.
     */
    public abstract List<Frame> parseRtpUnit(byte[] payload, int width, int height, int marker_bit, long timestamp, boolean metaStream) throws IOException;

    /**
     * The G.711 and MPEG-4 generic audio parsers return null here, so callers must accept a null
     * array.
     */
    public abstract Frame[] getParameters();
}
