/*
 * Maps the RTCP packet type codes 200 to 204 to enum constants. The lookup map is filled once from
 * values() in a static block, and get returns null for any other code.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp;

import java.util.HashMap;

public enum RtcpPacketType {
    SENDER_REPORT (200),
    RECEIVER_REPORT (201),
    SOURCE_DESCRIPTION (202),
    GOODBYE(203),
    APPLICATION_DEFINED(204);

    private final int mId;
    private static HashMap<Integer, RtcpPacketType> mMap = new HashMap<Integer, RtcpPacketType>();

    static {
        for (RtcpPacketType type : RtcpPacketType.values()) {
            mMap.put(type.getId(), type);
        }
    }

    RtcpPacketType(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public static RtcpPacketType get(int key) {
        return mMap.get(key);
    }
}
