/*
 * Checks the RTP depacketizers and the RTCP parser against payloads built by the camera media
 * stubs. The JPEG test runs each list of payloads through depacketize, which feeds a fresh MJPEG
 * parser and insists on exactly one frame; assertSamePicture then decodes both files with ImageIO
 * and compares every pixel. The H.264 test builds its parser from the fmtp line of a small SDP and
 * checks each unit's start code and bytes in order. The RTCP test hands RTCPParser two BYE
 * packets, the second with a length too large for the data.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.frame.H264Frame;
import com.zenvalin.mobile_sdk.media_client.frame.JpegFrame;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp.packet.GoodbyeRtcpPacket;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.FmtpData;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.SdpData;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.SdpMediaDescription;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.video.h264.H264RtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.video.mjpeg.MjpegRtpUnitParser;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.camera.CameraMedia;

public class RtpPayloadTest {

    /**
     * RFC 2435: the receiver rebuilds the JPEG header; the picture must decode as the sender's
     * file does, with tables made from Q (both sides of 50) or sent in band (Q 255).
     */
    @Test
    public void jpegHeaderRebuiltFromQOrInBandTablesDecodesAsTheOriginal() throws Exception {
        for (int q : new int[]{20, 50, 90}) {
            byte[] jpeg = CameraMedia.jpeg(q);
            assertSamePicture(jpeg, depacketize(CameraMedia.rtpJpegPayloads(jpeg, q)));
        }
        byte[] jpeg = CameraMedia.jpeg(70);
        // The sender's own tables, read from its JPEG, are what a Q of 255 has to carry in band.
        byte[] tables = new JpegFrame(jpeg).getQuantTables();
        List<byte[]> payloads = CameraMedia.rtpJpegPayloads(jpeg, 255);
        byte[] first = payloads.get(0);
        // RFC 2435 puts a 4-byte table header (MBZ, precision, 16-bit length) right after the
        // 8-byte main header, in the first packet only, so this payload grows by 4 plus the table
        // bytes; MBZ and precision stay 0.
        byte[] withTables = new byte[first.length + 4 + tables.length];
        System.arraycopy(first, 0, withTables, 0, 8);
        // Bytes 10 and 11 hold the table length big-endian: with 128 bytes of tables they read
        // 0x00 and 0x80.
        withTables[7 + 3] = (byte) (tables.length >> 8);
        withTables[7 + 4] = (byte) tables.length;
        // The tables go at offset 12, then the rest of the original payload, taken from just after
        // its 8-byte header.
        System.arraycopy(tables, 0, withTables, 12, tables.length);
        System.arraycopy(first, 8, withTables, 12 + tables.length, first.length - 8);
        // Only the first payload changes; the later fragments carry no tables.
        payloads.set(0, withTables);
        assertSamePicture(jpeg, depacketize(payloads));
    }

    private static JpegFrame depacketize(List<byte[]> payloads) throws Exception {
        // A new parser on each call, so nothing from an earlier Q carries over.
        MjpegRtpUnitParser parser = new MjpegRtpUnitParser(90000, -1, null);
        List<Frame> frames = new ArrayList<>();
        for (int i = 0; i < payloads.size(); i++) {
            // The fourth argument is 1 only on the last payload, the marker that closes the frame,
            // so all fragments must come out as the single frame asserted below.
            frames.addAll(parser.parseRtpUnit(payloads.get(i), 0, 0, i == payloads.size() - 1 ? 1 : 0, 5, false));
        }
        assertEquals(1, frames.size());
        return (JpegFrame) frames.get(0);
    }

    private static void assertSamePicture(byte[] expected, JpegFrame frame) throws Exception {
        // Both files are decoded, so their header bytes may differ as long as the pixels agree.
        BufferedImage original = ImageIO.read(new ByteArrayInputStream(expected));
        BufferedImage rebuilt = ImageIO.read(new ByteArrayInputStream(frame.getData()));
        assertEquals(CameraMedia.WIDTH, frame.getWidth());
        // Reading the full WIDTH by HEIGHT area also fails when the rebuilt picture is smaller,
        // though only the width is checked directly.
        assertArrayEquals(original.getRGB(0, 0, CameraMedia.WIDTH, CameraMedia.HEIGHT, null, 0, CameraMedia.WIDTH),
                rebuilt.getRGB(0, 0, CameraMedia.WIDTH, CameraMedia.HEIGHT, null, 0, CameraMedia.WIDTH));
    }

    /** RFC 6184: a STAP-A and FU-A fragments give back whole NAL units, with a start code each. */
    @Test
    public void h264UnitsAreReassembledBehindTheSdpParameterSets() throws Exception {
        // sprop-parameter-sets carries the SPS and PPS as comma-separated base64, and the parser
        // gets them through FmtpData.
        SdpData sdp = new SdpData("v=0\nm=video 0 RTP/AVP 96\na=rtpmap:96 H264/90000\n"
                + "a=fmtp:96 packetization-mode=1;sprop-parameter-sets="
                + Base64.getEncoder().encodeToString(CameraMedia.sps()) + ","
                + Base64.getEncoder().encodeToString(CameraMedia.pps()));
        SdpMediaDescription video = sdp.getSdpMediaDescriptions().get(0);
        H264RtpUnitParser parser = new H264RtpUnitParser(90000, -1,
                new FmtpData(video.getFirstParameterThatStartsWith("a=fmtp").getLine()));
        List<Frame> frames = new ArrayList<>();
        // Two access units, n = 0 and 1, each split into its own payloads with the marker set on
        // its last one.
        for (int n = 0; n < 2; n++) {
            List<byte[]> payloads = CameraMedia.rtpH264Payloads(n);
            for (int i = 0; i < payloads.size(); i++) {
                frames.addAll(parser.parseRtpUnit(payloads.get(i), 64, 48, i == payloads.size() - 1 ? 1 : 0, n * 100, false));
            }
        }
        // Six units are expected: SPS and PPS twice, then the slice of each access unit.
        List<byte[]> expected = Arrays.asList(CameraMedia.sps(), CameraMedia.pps(), CameraMedia.sps(), CameraMedia.pps(),
                CameraMedia.slice(0), CameraMedia.slice(1));
        assertEquals(expected.size(), frames.size());
        for (int i = 0; i < expected.size(); i++) {
            byte[] unit = ((H264Frame) frames.get(i)).getData();
            // Every unit starts with the 3-byte start code 00 00 01, followed by the NAL bytes
            // unchanged.
            assertArrayEquals(new byte[]{0, 0, 1}, Arrays.copyOf(unit, 3));
            assertArrayEquals(expected.get(i), Arrays.copyOfRange(unit, 3, unit.length));
        }
        // Index 4 is the first slice, and it has to be typed as an IDR slice.
        assertEquals(H264Frame.NalUnitType.IDR_SLICE, ((H264Frame) frames.get(4)).getNalUnitType());
    }

    /** A BYE's reason is read; a packet whose length runs past the data ends the parse. */
    @Test
    public void rtcpGoodbyeIsReadUntilAPacketRunsPastTheData() {
        // 0x81 is RTCP version 2 with one source and 203 the BYE type; length 2 means (2 + 1) × 4
        // = 12 bytes: the header, source 7, then a reason of length 3, "end".
        byte[] bye = {(byte) 0x81, (byte) 203, 0, 2, 0, 0, 0, 7, 3, 'e', 'n', 'd'};
        byte[] twice = Arrays.copyOf(bye, bye.length * 2);
        System.arraycopy(bye, 0, twice, bye.length, bye.length);
        // The copy's length becomes 9, that is (9 + 1) × 4 = 40 bytes, while only 12 remain, so
        // parsing stops after the first packet.
        twice[bye.length + 3] = 9;
        List<?> packets = RTCPParser.parse(twice);
        assertEquals(1, packets.size());
        assertEquals("end", ((GoodbyeRtcpPacket) packets.get(0)).getReason());
    }
}
