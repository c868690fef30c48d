package com.zenvalin.mobile_sdk.media_client.rtsp.core;

import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp.packet.GoodbyeRtcpPacket;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp.packet.RtcpPacket;

import java.util.List;

public class RtcpChannel {
   private int mChannelID;
   private boolean mSessionTerminated;

   public RtcpChannel(int channelNo) {
      mChannelID = channelNo;
      mSessionTerminated = false;
   }

   public int getChannelID() {
      return mChannelID;
   }

   public boolean isSessionTerminated() {
      return mSessionTerminated;
   }

   /**
    * Parses the RTCP packet data and marks the session as terminated when a
    * goodbye packet is received.
    * @param buffer
    */
   public void parseRtcp(byte[] buffer) {
      List<RtcpPacket> packets = RTCPParser.parse(buffer);

      for (RtcpPacket packet : packets) {
         if (packet instanceof GoodbyeRtcpPacket) {
            // The flag is only ever set, never cleared, so one goodbye ends the session for good.
            // A buffer that fails to parse before reaching its goodbye packet leaves the flag
            // unchanged.
            mSessionTerminated = true;
         }
      }
   }
}
