package stubs.camera;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;

/**
 * Stand-in for a network camera on the LAN (there is none here): one TCP server on 127.0.0.1 that
 * speaks what the SDK speaks to a camera.
 * <ul>
 * <li>RTSP (RFC 2326) with RTP interleaved in the connection, either on the connection itself or
 * through the HTTP tunnel: a GET whose reply carries the RTSP replies and the media, and a POST
 * whose body carries the requests in Base64, the two paired by their x-sessioncookie.</li>
 * <li>Streams at /live/mjpeg and /live/h264 (endless) and at /recording/mjpeg and /recording/h264
 * (RECORDING_FRAMES pictures from RECORDING_START_MS on, then an RTCP BYE): CameraMedia's picture
 * at 10 frames a second with its tone in G.711 mu-law. NEXT_FRAME and PREV_FRAME send the next or
 * the previous picture of a paused stream.</li>
 * <li>The talk-back: a PUT whose chunked body is G.711 mu-law, decoded to PCM.</li>
 * </ul>
 */
public class RtspCamera {

    public static final int RECORDING_FRAMES = 20;
    public static final long RECORDING_START_MS = 1_700_000_000_000L;
    public static final int FRAME_MS = 100;

    private static final int AUDIO_PACKET_MS = 20;
    private static final int AUDIO_PACKET_SAMPLES = CameraMedia.SAMPLE_RATE * AUDIO_PACKET_MS / 1000;
    /** RTP timestamps start at 10 s of their clocks, well above 0. */
    private static final long VIDEO_RTP_BASE = 90_000L * 10;
    private static final long AUDIO_RTP_BASE = CameraMedia.SAMPLE_RATE * 10L;
    private static final int PAYLOAD_TYPE_MJPEG = 26;
    private static final int PAYLOAD_TYPE_H264 = 96;
    private static final int PAYLOAD_TYPE_PCMU = 0;

    /** Each request in order, as "METHOD path": the RTSP methods, the tunnel's GET and POST, the PUT. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The talk-back audio received, decoded to 16-bit little-endian PCM. */
    public final ByteArrayOutputStream talkBackPcm = new ByteArrayOutputStream();

    private final Map<String, Session> tunnels = new ConcurrentHashMap<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private List<byte[]> jpegPayloads;
    private byte[] tone;

    public RtspCamera start() throws IOException {
        jpegPayloads = CameraMedia.rtpJpegPayloads(CameraMedia.jpeg(CameraMedia.JPEG_Q), CameraMedia.JPEG_Q);
        tone = CameraMedia.convert(CameraMedia.tonePcm(0, CameraMedia.SAMPLE_RATE), AudioFormat.Encoding.PCM_SIGNED,
                AudioFormat.Encoding.ULAW);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    sockets.add(socket);
                    new Thread(() -> serve(socket), "camera connection").start();
                }
            } catch (IOException stopped) {
                // the server socket was closed
            }
        }, "camera");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public void stop() throws IOException {
        server.close();
        for (Socket socket : sockets) {
            socket.close();
        }
    }

    /** The camera's URL for a path, e.g. url("rtspHttp", "/live/mjpeg"). */
    public String url(String scheme, String path) {
        return scheme + "://127.0.0.1:" + server.getLocalPort() + path;
    }

    private void serve(Socket socket) {
        try (Socket closing = socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String line = readLine(in);
            if (line == null) {
                return;
            }
            if (line.endsWith("RTSP/1.0")) {
                Session session = new Session(out);
                for (String request = line + "\r\n" + readHead(in); !request.isEmpty(); request = readHead(in)) {
                    session.handle(request);
                }
                session.end();
                return;
            }
            String[] words = line.split(" ");
            requests.add(words[0] + " " + URI.create(words[1]).getPath());
            String cookie = header(readHead(in), "x-sessioncookie");
            switch (words[0]) {
                case "GET": {
                    out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/x-rtsp-tunnelled\r\n"
                            + "Cache-Control: no-store\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    Session session = new Session(out);
                    tunnels.put(cookie, session);
                    // The client sends nothing more here; the end of this connection ends the session.
                    while (in.read() >= 0) {
                        continue;
                    }
                    session.end();
                    break;
                }
                case "POST":
                    tunnelRequests(in, tunnels.get(cookie));
                    break;
                case "PUT":
                    talkBack(in);
                    break;
                default:
                    out.write("HTTP/1.0 405 Method Not Allowed\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            }
        } catch (IOException closed) {
            // the client went away
        }
    }

    /** Decodes the Base64 of the POST body four characters at a time and handles each whole request. */
    private void tunnelRequests(InputStream in, Session session) throws IOException {
        StringBuilder base64 = new StringBuilder();
        StringBuilder text = new StringBuilder();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            base64.append(new String(buffer, 0, n, StandardCharsets.US_ASCII));
            int whole = base64.length() - base64.length() % 4;
            for (int i = 0; i < whole; i += 4) {
                text.append(new String(Base64.getDecoder().decode(base64.substring(i, i + 4)), StandardCharsets.ISO_8859_1));
            }
            base64.delete(0, whole);
            for (int end = text.indexOf("\r\n\r\n"); end >= 0; end = text.indexOf("\r\n\r\n")) {
                session.handle(text.substring(0, end + 2));
                text.delete(0, end + 4);
            }
        }
    }

    /** Reads the chunks of the PUT body (hex size, data) until the client closes the connection. */
    private void talkBack(InputStream in) throws IOException {
        for (String size = readLine(in); size != null && !size.isEmpty(); size = readLine(in)) {
            byte[] chunk = in.readNBytes(Integer.parseInt(size.trim(), 16));
            readLine(in);
            byte[] pcm = CameraMedia.convert(chunk, AudioFormat.Encoding.ULAW, AudioFormat.Encoding.PCM_SIGNED);
            synchronized (talkBackPcm) {
                talkBackPcm.write(pcm, 0, pcm.length);
            }
        }
    }

    /** One line without its CRLF, or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return (line.length() == 0) ? null : line.toString();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** The lines up to the blank one, each with its CRLF; empty at the end of the stream. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            head.append(line).append("\r\n");
        }
        return head.toString();
    }

    private static String header(String head, String name) {
        for (String line : head.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /** One client's RTSP session: its two tracks (0 video, 1 audio) and the thread that streams them. */
    private final class Session implements Runnable {
        private final OutputStream out;
        private final int[] channels = {-1, -1};
        private final boolean[] playing = new boolean[2];
        private final int[] sequence = new int[2];
        private boolean recording;
        private boolean h264;
        private int frame;
        private long audioSample;
        private Thread streamer;
        private volatile boolean ended;

        Session(OutputStream out) {
            this.out = out;
        }

        void handle(String request) throws IOException {
            String[] first = request.substring(0, request.indexOf("\r\n")).split(" ");
            String path = URI.create(first[1]).getPath();
            requests.add(first[0] + " " + path);
            int track = path.endsWith("trackID=1") ? 1 : 0;
            String cseq = "CSeq: " + header(request, "CSeq") + "\r\n";
            switch (first[0]) {
                case "DESCRIBE": {
                    recording = path.startsWith("/recording/");
                    h264 = path.endsWith("/h264");
                    String sdp = sdp();
                    reply(cseq + "Content-Base: " + url("rtsp", path) + "/\r\nContent-Type: application/sdp\r\n"
                            + "Content-Length: " + sdp.length() + "\r\n", sdp);
                    break;
                }
                case "SETUP": {
                    String transport = header(request, "Transport");
                    String pair = transport.substring(transport.indexOf("interleaved=") + 12).split(";")[0];
                    channels[track] = Integer.parseInt(pair.split("-")[0]);
                    reply(cseq + "Transport: RTP/AVP/TCP;unicast;interleaved=" + pair + "\r\nSession: 4711;timeout=60\r\n", "");
                    break;
                }
                case "PLAY":
                    reply(cseq + "Session: 4711\r\n", "");
                    synchronized (this) {
                        playing[track] = true;
                        if (streamer == null) {
                            streamer = new Thread(this, "camera stream");
                            streamer.start();
                        }
                    }
                    break;
                case "PAUSE":
                case "TEARDOWN":
                    // Under the lock, so that no packet of the track follows the reply.
                    synchronized (this) {
                        playing[track] = false;
                    }
                    reply(cseq + "Session: 4711\r\n", "");
                    break;
                case "NEXT_FRAME":
                case "PREV_FRAME":
                    reply(cseq + "Session: 4711\r\n", "");
                    synchronized (this) {
                        frame = first[0].startsWith("PREV") ? Math.max(0, frame - 2) : frame;
                        sendFrame(frame++);
                    }
                    break;
                default:
                    reply(cseq + "Public: DESCRIBE, SETUP, PLAY, PAUSE, TEARDOWN, NEXT_FRAME, PREV_FRAME\r\n", "");
            }
        }

        private String sdp() {
            StringBuilder sdp = new StringBuilder("v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=Camera\r\nt=0 0\r\n");
            if (recording) {
                sdp.append("a=range:npt=0-").append(RECORDING_FRAMES * FRAME_MS / 1000.0).append("\r\n");
                sdp.append("a=timestamp:").append(RECORDING_START_MS).append("\r\n");
            }
            if (h264) {
                Base64.Encoder base64 = Base64.getEncoder();
                sdp.append("m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n")
                        .append("a=fmtp:96 packetization-mode=1;profile-level-id=42C01E;sprop-parameter-sets=")
                        .append(base64.encodeToString(CameraMedia.sps())).append(',')
                        .append(base64.encodeToString(CameraMedia.pps())).append("\r\n")
                        .append("a=x-dimensions:").append(CameraMedia.WIDTH).append(',').append(CameraMedia.HEIGHT).append("\r\n");
            } else {
                sdp.append("m=video 0 RTP/AVP 26\r\na=framesize:26 ")
                        .append(CameraMedia.WIDTH).append('-').append(CameraMedia.HEIGHT).append("\r\n");
            }
            sdp.append("a=control:trackID=0\r\n");
            sdp.append("m=audio 0 RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\na=control:trackID=1\r\n");
            return sdp.toString();
        }

        private void reply(String headers, String body) throws IOException {
            synchronized (out) {
                out.write(("RTSP/1.0 200 OK\r\n" + headers + "\r\n" + body).getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        }

        /** Streams in 20 ms steps: an audio packet each step and a picture every fifth. */
        @Override
        public void run() {
            long next = System.currentTimeMillis();
            int step = 0;
            try {
                while (!ended) {
                    synchronized (this) {
                        if (recording && frame >= RECORDING_FRAMES) {
                            bye();
                            return;
                        }
                        if (playing[1]) {
                            byte[] payload = new byte[AUDIO_PACKET_SAMPLES];
                            for (int i = 0; i < payload.length; i++) {
                                payload[i] = tone[(int) ((audioSample + i) % tone.length)];
                            }
                            send(1, PAYLOAD_TYPE_PCMU, AUDIO_RTP_BASE + audioSample, true, payload);
                            audioSample += AUDIO_PACKET_SAMPLES;
                        }
                        if (playing[0] && step++ % (FRAME_MS / AUDIO_PACKET_MS) == 0) {
                            sendFrame(frame++);
                        }
                    }
                    next += AUDIO_PACKET_MS;
                    Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
                }
            } catch (IOException | InterruptedException gone) {
                ended = true;
            }
        }

        private void sendFrame(int n) throws IOException {
            List<byte[]> payloads = h264 ? CameraMedia.rtpH264Payloads(n) : jpegPayloads;
            for (int i = 0; i < payloads.size(); i++) {
                send(0, h264 ? PAYLOAD_TYPE_H264 : PAYLOAD_TYPE_MJPEG, VIDEO_RTP_BASE + n * 90L * FRAME_MS,
                        i == payloads.size() - 1, payloads.get(i));
            }
        }

        /** One RTP packet (version 2, no padding, extension or CSRC) on the track's channel. */
        private void send(int track, int payloadType, long timestamp, boolean marker, byte[] payload) throws IOException {
            int seq = sequence[track]++;
            byte[] header = {'$', (byte) channels[track], (byte) ((12 + payload.length) >> 8), (byte) (12 + payload.length),
                    (byte) 0x80, (byte) ((marker ? 0x80 : 0) | payloadType), (byte) (seq >> 8), (byte) seq,
                    (byte) (timestamp >> 24), (byte) (timestamp >> 16), (byte) (timestamp >> 8), (byte) timestamp,
                    0, 0, 0x12, (byte) (0x34 + track)};
            synchronized (out) {
                out.write(header);
                out.write(payload);
                out.flush();
            }
        }

        /** An RTCP BYE (packet type 203) on each track's RTCP channel. */
        private void bye() throws IOException {
            for (int track = 0; track < 2; track++) {
                if (channels[track] >= 0) {
                    synchronized (out) {
                        out.write(new byte[]{'$', (byte) (channels[track] + 1), 0, 8, (byte) 0x81, (byte) 203, 0, 1,
                                0, 0, 0x12, (byte) (0x34 + track)});
                        out.flush();
                    }
                }
            }
        }

        void end() {
            ended = true;
        }
    }
}
