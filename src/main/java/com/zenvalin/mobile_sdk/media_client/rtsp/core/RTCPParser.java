/*
 * Splits a compound RTCP datagram into its packets, walking them by each packet's length field,
 * and turns every goodbye packet into a GoodbyeRtcpPacket; other packet types are skipped.
 * RtcpChannel reads the returned list to mark its session as terminated.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp.RtcpPacketType;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp.packet.GoodbyeRtcpPacket;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp.packet.RtcpPacket;
import com.zenvalin.mobile_sdk.media_client.util.bytes.ByteOperations;

import java.util.ArrayList;
import java.util.List;

public class RTCPParser {

   private static final String LOG_TAG = "RTCPParser";

   public static List<RtcpPacket> parse(byte[] data) {
      List<RtcpPacket> result = new ArrayList<RtcpPacket>();

      int offset = 0;
      try {
         while (offset < data.length) {
            RtcpPacketType packetType = RtcpPacketType
                  .get(data[offset + 1] & 0xFF);
            // The length field counts 32-bit words after the 4-byte header, so a field of 2 gives
            // 4 + 2 * 4 = 12 bytes; this size bounds the reads below and advances the offset to
            // the next packet.
            int packetSize = (4 + ByteOperations.toInt2(data, offset + 2) * 4);
            if (packetSize < 4 || packetSize > data.length - offset) {
               throw new IllegalArgumentException("Invalid RTCP packet length: "
                     + packetSize);
            }
            int ssrc = ByteOperations.toInt4(data, offset + 4);

            switch (packetType) {
               case GOODBYE: {
                  String reason = null;
                  // A goodbye packet longer than its 8 bytes of header and SSRC carries a reason:
                  // a length byte at offset 8, then that many bytes of text, which must fit in the
                  // remaining packetSize - 9 bytes.
                  if (packetSize > 8) {
                     int reasonLength = data[offset + 8] & 0xFF;
                     if (reasonLength > packetSize - 9) {
                        throw new IllegalArgumentException(
                              "Invalid RTCP reason length: " + reasonLength);
                     }
                     reason = new String(data, offset + 9, reasonLength);
                  }
                  result.add(new GoodbyeRtcpPacket(ssrc, reason));
                  break;
               }

               default:
                  break;
            }

            offset += packetSize;
         }
      } catch (Exception e) {
         Log.e(LOG_TAG,
               "Can't parce RTCP packet: " + ByteOperations.toByteString(data));
      }

      return result;
   }
}
