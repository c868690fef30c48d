/*
 * Immutable base for RTCP packets holding just the packet type and SSRC; subclasses such as
 * GoodbyeRtcpPacket add payload fields.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp.packet;

import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp.RtcpPacketType;

public class RtcpPacket {

    private final RtcpPacketType mType;

    private final int mSsrc;

    public RtcpPacket(RtcpPacketType type, int ssrc) {
        mType = type;
        mSsrc = ssrc;
    }

    public int getSsrc() {
        return mSsrc;
    }

    public RtcpPacketType getType() {
        return mType;
    }
}
