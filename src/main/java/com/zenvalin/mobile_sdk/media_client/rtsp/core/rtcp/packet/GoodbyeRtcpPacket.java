/*
 * RTCP goodbye packet: the base type is fixed to GOODBYE, and the SSRC and reason text are stored
 * as given and never changed.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp.packet;

import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp.RtcpPacketType;

public class GoodbyeRtcpPacket extends RtcpPacket {

    private final String _reason;

    public GoodbyeRtcpPacket(int ssrc, String reason) {
        super(RtcpPacketType.GOODBYE, ssrc);
        _reason = reason;
    }

    public String getReason() {
        return _reason;
    }
}
