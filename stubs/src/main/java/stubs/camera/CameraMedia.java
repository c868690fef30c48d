package stubs.camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for what a camera sees and hears (there is no camera here): a still test picture, red
 * on the left and blue on the right, and a tone. RtspCamera streams them: the picture as JPEG made
 * with javax.imageio and cut into RTP/JPEG payloads (RFC 2435), or as an H.264 stream made here of
 * I_PCM key pictures and skipped ones; the tone as G.711 made with javax.sound. It also records the
 * tone as an MP4 chunk for the cloud's recordings.
 */
public final class CameraMedia {

    public static final int WIDTH = 64;
    public static final int HEIGHT = 48;
    public static final Color LEFT = new Color(200, 30, 30);
    public static final Color RIGHT = new Color(30, 30, 200);
    public static final int TONE_AMPLITUDE = 8000;
    public static final int SAMPLE_RATE = 8000;
    /** JPEG quality 50: the JPEG specification's own tables, which RTP/JPEG Q 50 stands for. */
    public static final int JPEG_Q = 50;
    /** An IDR picture every GOP frames; the others repeat it (all macroblocks skipped). */
    private static final int GOP = 5;

    private static final int TONE_HZ = 500;
    private static final int RTP_JPEG_FRAGMENT = 1000;
    private static final int H264_FRAGMENT = 1000;

    private CameraMedia() {
    }

    private static BufferedImage picture() {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(LEFT);
        graphics.fillRect(0, 0, WIDTH / 2, HEIGHT);
        graphics.setColor(RIGHT);
        graphics.fillRect(WIDTH / 2, 0, WIDTH / 2, HEIGHT);
        graphics.dispose();
        return image;
    }

    /** The picture as a JPEG file at quality q (1 to 100; 50 keeps the standard tables). */
    public static byte[] jpeg(int q) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(q / 100f);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(picture(), null, null), param);
        }
        writer.dispose();
        return bytes.toByteArray();
    }

    /**
     * The RTP/JPEG payloads of one JPEG file: its entropy-coded data (with the end marker) after
     * an 8-byte header of fragment offset, type (0 for 4:2:2, 1 for 4:2:0), Q and size in blocks.
     */
    public static List<byte[]> rtpJpegPayloads(byte[] jpeg, int q) {
        int type = 0;
        int i = 2;
        while (jpeg[i + 1] != (byte) 0xda) {
            if (jpeg[i + 1] == (byte) 0xc0) {
                type = (jpeg[i + 11] == 0x22) ? 1 : 0;
            }
            i += 2 + ((jpeg[i + 2] & 0xff) << 8 | (jpeg[i + 3] & 0xff));
        }
        byte[] scan = Arrays.copyOfRange(jpeg, i + 2 + ((jpeg[i + 2] & 0xff) << 8 | (jpeg[i + 3] & 0xff)), jpeg.length);
        List<byte[]> payloads = new ArrayList<>();
        for (int offset = 0; offset < scan.length; offset += RTP_JPEG_FRAGMENT) {
            int length = Math.min(RTP_JPEG_FRAGMENT, scan.length - offset);
            byte[] payload = new byte[8 + length];
            payload[1] = (byte) (offset >> 16);
            payload[2] = (byte) (offset >> 8);
            payload[3] = (byte) offset;
            payload[4] = (byte) type;
            payload[5] = (byte) q;
            payload[6] = (byte) (WIDTH / 8);
            payload[7] = (byte) (HEIGHT / 8);
            System.arraycopy(scan, offset, payload, 8, length);
            payloads.add(payload);
        }
        return payloads;
    }

    /** Sequence parameter set: baseline profile, picture order type 2, the size in macroblocks. */
    public static byte[] sps() {
        Bits bits = new Bits();
        bits.put(66, 8).put(0xc0, 8).put(30, 8).ue(0).ue(0).ue(2).ue(1).put(0, 1);
        bits.ue(WIDTH / 16 - 1).ue(HEIGHT / 16 - 1).put(1, 1).put(1, 1).put(0, 1).put(0, 1);
        return bits.nal(0x67);
    }

    /** Picture parameter set: CAVLC, one slice group, deblocking control present. */
    public static byte[] pps() {
        Bits bits = new Bits();
        bits.ue(0).ue(0).put(0, 1).put(0, 1).ue(0).ue(0).ue(0).put(0, 1).put(0, 2);
        bits.se(0).se(0).se(0).put(1, 1).put(0, 1).put(0, 1);
        return bits.nal(0x68);
    }

    /**
     * The slice of frame n: an IDR picture of I_PCM macroblocks (the picture's samples as they
     * are) at the start of each GOP, else a P picture whose macroblocks are all skipped.
     */
    public static byte[] slice(int n) {
        Bits bits = new Bits();
        int frameNum = n % GOP;
        int macroblocks = (WIDTH / 16) * (HEIGHT / 16);
        if (frameNum == 0) {
            bits.ue(0).ue(7).ue(0).put(0, 4).ue((n / GOP) % 2).put(0, 1).put(0, 1).se(0).ue(1);
            int[][] yuv = yuv420(picture());
            for (int mb = 0; mb < macroblocks; mb++) {
                bits.ue(25).align();
                int mbX = mb % (WIDTH / 16);
                int mbY = mb / (WIDTH / 16);
                for (int y = 0; y < 16; y++) {
                    for (int x = 0; x < 16; x++) {
                        bits.put(yuv[0][(mbY * 16 + y) * WIDTH + mbX * 16 + x], 8);
                    }
                }
                for (int plane = 1; plane <= 2; plane++) {
                    for (int y = 0; y < 8; y++) {
                        for (int x = 0; x < 8; x++) {
                            bits.put(yuv[plane][(mbY * 8 + y) * (WIDTH / 2) + mbX * 8 + x], 8);
                        }
                    }
                }
            }
            return bits.nal(0x65);
        }
        bits.ue(0).ue(5).ue(0).put(frameNum, 4).put(0, 1).put(0, 1).put(0, 1).se(0).ue(1).ue(macroblocks);
        return bits.nal(0x41);
    }

    /**
     * The RTP payloads of frame n (RFC 6184): at an IDR picture the parameter sets in one STAP-A,
     * then the slice in FU-A fragments; a skipped picture as a single NAL unit.
     */
    public static List<byte[]> rtpH264Payloads(int n) {
        List<byte[]> payloads = new ArrayList<>();
        byte[] slice = slice(n);
        if (slice.length <= H264_FRAGMENT) {
            payloads.add(slice);
            return payloads;
        }
        byte[] sps = sps();
        byte[] pps = pps();
        ByteArrayOutputStream stap = new ByteArrayOutputStream();
        stap.write(0x78);
        for (byte[] unit : new byte[][]{sps, pps}) {
            stap.write(unit.length >> 8);
            stap.write(unit.length);
            stap.write(unit, 0, unit.length);
        }
        payloads.add(stap.toByteArray());
        for (int offset = 1; offset < slice.length; offset += H264_FRAGMENT) {
            int length = Math.min(H264_FRAGMENT, slice.length - offset);
            byte[] fragment = new byte[2 + length];
            fragment[0] = (byte) ((slice[0] & 0xe0) | 28);
            fragment[1] = (byte) ((offset == 1 ? 0x80 : 0) | (offset + length == slice.length ? 0x40 : 0) | (slice[0] & 0x1f));
            System.arraycopy(slice, offset, fragment, 2, length);
            payloads.add(fragment);
        }
        return payloads;
    }

    /** BT.601 studio-range Y, Cb and Cr planes, the chroma planes at half size each way. */
    private static int[][] yuv420(BufferedImage image) {
        int[][] planes = {new int[WIDTH * HEIGHT], new int[WIDTH * HEIGHT / 4], new int[WIDTH * HEIGHT / 4]};
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                Color c = new Color(image.getRGB(x, y));
                planes[0][y * WIDTH + x] = 16 + (66 * c.getRed() + 129 * c.getGreen() + 25 * c.getBlue()) / 256;
                int chroma = (y / 2) * (WIDTH / 2) + x / 2;
                planes[1][chroma] = 128 + (-38 * c.getRed() - 74 * c.getGreen() + 112 * c.getBlue()) / 256;
                planes[2][chroma] = 128 + (112 * c.getRed() - 94 * c.getGreen() - 18 * c.getBlue()) / 256;
            }
        }
        return planes;
    }

    /** 16-bit little-endian PCM of the tone: n samples from sample number start on. */
    public static byte[] tonePcm(long start, int n) {
        byte[] pcm = new byte[n * 2];
        for (int i = 0; i < n; i++) {
            int sample = (int) Math.round(TONE_AMPLITUDE * Math.sin(2 * Math.PI * TONE_HZ * (start + i) / SAMPLE_RATE));
            pcm[i * 2] = (byte) sample;
            pcm[i * 2 + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    /** Converts between 16-bit little-endian PCM and G.711 (mu-law or A-law) with javax.sound. */
    public static byte[] convert(byte[] data, AudioFormat.Encoding from, AudioFormat.Encoding to) throws IOException {
        AudioFormat source = format(from);
        try (AudioInputStream in = AudioSystem.getAudioInputStream(format(to),
                new AudioInputStream(new ByteArrayInputStream(data), source, data.length / source.getFrameSize()))) {
            return in.readAllBytes();
        }
    }

    private static AudioFormat format(AudioFormat.Encoding encoding) {
        int bits = AudioFormat.Encoding.PCM_SIGNED.equals(encoding) ? 16 : 8;
        return new AudioFormat(encoding, SAMPLE_RATE, bits, 1, bits / 8, SAMPLE_RATE, false);
    }

    /**
     * A recording of durationMs of the tone as an MP4 file (ISO base media): one mu-law track of
     * one-byte samples in a single chunk.
     */
    public static byte[] mp4(int durationMs) throws IOException {
        byte[] samples = convert(tonePcm(0, durationMs * SAMPLE_RATE / 1000), AudioFormat.Encoding.PCM_SIGNED,
                AudioFormat.Encoding.ULAW);
        byte[] ftyp = box("ftyp", ascii("isom"), int32(0x200), ascii("isom"), ascii("mp41"));
        byte[] moov = moov(durationMs, samples.length, 0);
        moov = moov(durationMs, samples.length, ftyp.length + moov.length + 8);
        return concat(ftyp, moov, box("mdat", samples));
    }

    private static byte[] moov(int durationMs, int sampleCount, int dataOffset) {
        byte[] matrix = concat(int32(0x10000), new byte[12], int32(0x10000), new byte[12], int32(0x40000000));
        byte[] mvhd = fullBox("mvhd", 0, new byte[8], int32(1000), int32(durationMs), int32(0x10000),
                new byte[]{1, 0}, new byte[10], matrix, new byte[24], int32(2));
        byte[] tkhd = fullBox("tkhd", 7, new byte[8], int32(1), new byte[4], int32(durationMs), new byte[12],
                new byte[]{1, 0, 0, 0}, matrix, new byte[8]);
        byte[] mdhd = fullBox("mdhd", 0, new byte[8], int32(SAMPLE_RATE), int32(sampleCount), new byte[]{0x55, (byte) 0xc4, 0, 0});
        byte[] hdlr = fullBox("hdlr", 0, new byte[4], ascii("soun"), new byte[13]);
        byte[] dinf = box("dinf", fullBox("dref", 0, int32(1), fullBox("url ", 1)));
        byte[] ulaw = box("ulaw", new byte[6], new byte[]{0, 1}, new byte[8], new byte[]{0, 1, 0, 16}, new byte[4],
                int32(SAMPLE_RATE << 16));
        byte[] stbl = box("stbl", fullBox("stsd", 0, int32(1), ulaw),
                fullBox("stts", 0, int32(1), int32(sampleCount), int32(1)),
                fullBox("stsc", 0, int32(1), int32(1), int32(sampleCount), int32(1)),
                fullBox("stsz", 0, int32(1), int32(sampleCount)),
                fullBox("stco", 0, int32(1), int32(dataOffset)));
        byte[] minf = box("minf", fullBox("smhd", 0, new byte[4]), dinf, stbl);
        return box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(int32(8 + body.length), ascii(type), body);
    }

    private static byte[] fullBox(String type, int flags, byte[]... parts) {
        return box(type, int32(flags), concat(parts));
    }

    private static byte[] int32(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    private static byte[] ascii(String text) {
        return text.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** An RBSP bit writer that ends as a NAL unit with emulation prevention. */
    private static final class Bits {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int current;
        private int count;

        Bits put(int value, int n) {
            for (int i = n - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    bytes.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        /** Unsigned Exp-Golomb. */
        Bits ue(int value) {
            int length = 32 - Integer.numberOfLeadingZeros(value + 1);
            return put(0, length - 1).put(value + 1, length);
        }

        /** Signed Exp-Golomb. */
        Bits se(int value) {
            return ue(value > 0 ? 2 * value - 1 : -2 * value);
        }

        Bits align() {
            return (count == 0) ? this : put(0, 8 - count);
        }

        byte[] nal(int header) {
            put(1, 1).align();
            ByteArrayOutputStream nal = new ByteArrayOutputStream();
            nal.write(header);
            int zeros = 0;
            for (byte b : bytes.toByteArray()) {
                if (zeros >= 2 && (b & 0xff) <= 3) {
                    nal.write(3);
                    zeros = 0;
                }
                nal.write(b);
                zeros = (b == 0) ? zeros + 1 : 0;
            }
            return nal.toByteArray();
        }
    }
}
