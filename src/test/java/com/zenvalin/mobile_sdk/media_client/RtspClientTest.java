package com.zenvalin.mobile_sdk.media_client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.norlenex.nubo.start.WithStandIns;
import com.zenvalin.mobile_sdk.api.server.ServerClientImpl;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.frame.JpegFrame;
import com.zenvalin.mobile_sdk.media_client.media.audio.g711.G711MuLawAudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.audio.g711.G711MuLawFrame;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackState;
import com.zenvalin.mobile_sdk.media_client.rtsp.PlaybackRtspController;
import com.zenvalin.mobile_sdk.media_client.rtsp.RtspOverTcpClientConnection;
import com.zenvalin.mobile_sdk.media_client.util.Brand;
import com.zenvalin.mobile_sdk.streamer.StreamerItem;
import com.zenvalin.mobile_sdk.streamer.StreamerItemDecorator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.camera.RtspCamera;

import static com.norlenex.nubo.start.Ui.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class RtspClientTest extends WithStandIns {

    private static final long START = RtspCamera.RECORDING_START_MS;

    /** The times of the pictures shown, and the client's other reports, of a recording client. */
    private final List<Long> shown = new CopyOnWriteArrayList<>();
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Test
    public void controllerReturnsTheRecordingInOrderStepsAndEndsAtBye() throws Exception {
        PlaybackRtspController controller = new PlaybackRtspController(
                new RtspOverTcpClientConnection(URI.create(standIns.rtspCamera.url("rtsp", "/recording/mjpeg")), "token"),
                1920, 1080, false, true, Brand.Cameramanager, "0");
        assertTrue(controller.getAudioFormatInfo() instanceof G711MuLawAudioFormatInfo);

        controller.play(1000);
        List<Long> pictures = new ArrayList<>();
        // Audio frames may come between pictures; any frame that is not a JPEG must be mu-law
        // audio.
        while (pictures.size() < 3) {
            Frame frame = controller.getNextFrame();
            if (frame instanceof JpegFrame) {
                assertEquals(64, ((JpegFrame) frame).getWidth());
                pictures.add(frame.getTimestamp());
            } else {
                assertTrue(frame instanceof G711MuLawFrame);
            }
        }
        // The first three pictures come 100 ms apart from the recording's start.
        assertEquals(Arrays.asList(START, START + 100, START + 200), pictures);

        // Paused, one picture forward and one back: the first picture that goes back in time is
        // the one before the last.
        controller.pause();
        controller.nextFrame();
        controller.prevFrame();
        long last = pictures.get(2);
        Frame frame = controller.getNextFrame();
        // Skips forward until a picture is no later than the last one seen. If the forward step
        // brought a picture at last plus FRAME_MS, last becomes that time, and the backward step
        // must then give the picture before it, at last minus FRAME_MS.
        while (!(frame instanceof JpegFrame) || frame.getTimestamp() > last) {
            last = (frame instanceof JpegFrame) ? frame.getTimestamp() : last;
            frame = controller.getNextFrame();
        }
        assertEquals(last - RtspCamera.FRAME_MS, frame.getTimestamp());

        controller.play();
        // getNextFrame returns null once the recording has ended, which leaves last at the final
        // picture's time.
        while ((frame = controller.getNextFrame()) != null) {
            last = (frame instanceof JpegFrame) ? frame.getTimestamp() : last;
        }
        assertEquals(START + (RtspCamera.RECORDING_FRAMES - 1) * RtspCamera.FRAME_MS, last);
        controller.disconnect();
        waitUntil(() -> standIns.rtspCamera.requests.contains("TEARDOWN /recording/mjpeg/trackID=0"));
        assertTrue(standIns.rtspCamera.requests.containsAll(Arrays.asList(
                "NEXT_FRAME /recording/mjpeg/trackID=0", "PREV_FRAME /recording/mjpeg/trackID=0")));
    }

    @Test
    public void recordingClientDecodesH264AndJumps() throws Exception {
        List<byte[]> decoded = new CopyOnWriteArrayList<>();
        // Robolectric's codec shadow stands in for the H.264 decoder; its callback copies each
        // input buffer, so the test sees what the client fed it.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64 * 1024, 16, (in, out) -> {
            byte[] unit = new byte[in.remaining()];
            in.get(unit);
            decoded.add(unit);
        }));
        MediaClient client = recording("/recording/h264");

        // Jumping before playing, as the streamer does with a seek made before it was ready: the
        // first picture shown is the one 1.2 s in, decoded from the key picture before it.
        client.jumpTo(1200);
        client.play();
        waitUntil(() -> shown.size() >= 2);
        assertEquals(START + 1200, (long) shown.get(0));
        // The first unit fed to the decoder must begin with the three-byte start code 0, 0, 1
        // followed by 0x67.
        assertArrayEquals(new byte[]{0, 0, 1, 0x67}, Arrays.copyOf(decoded.get(0), 4));

        // The interval event reports the recording's span, START to START + 1900, as a two-element
        // list.
        waitUntil(() -> events.contains(Arrays.asList(START, START + 1900)));
        assertTrue(events.contains(PlaybackState.Playing));
        client.release();
    }

    @Test
    public void recordingClientJumpsInMjpeg() throws Exception {
        MediaClient client = recording("/recording/mjpeg");
        // A jump to 700 ms made before play makes the first picture shown START + 700.
        client.jumpTo(700);
        client.play();
        waitUntil(() -> !shown.isEmpty());
        assertEquals(START + 700, (long) shown.get(0));
        waitUntil(() -> events.contains(Arrays.asList(START, START + 1900)));
        client.release();
    }

    /** A recording client of the first demo camera's recording at the path, heard in shown and events. */
    private MediaClient recording(String path) throws Exception {
        // One token serves both the cloud API client and, through the supplier, the streamer item.
        String token = demo.newToken();
        // Relinks the first demo camera to the path, so the cloud reports its stream there, with
        // the codec that the path's ending picks.
        standIns.linkCamera(demo.cameras.get(0), path);
        StreamerItemDecorator item = new StreamerItemDecorator(
                StreamerItem.createItem(demo.cameras.get(0).get("id").getAsLong()), () -> token, true);
        item.prepare(new ServerClientImpl(standIns.cloud.baseUrl(), token, "application/json", 10).api()).blockingGet();
        // The client draws on a Surface made from a fresh SurfaceTexture, so no view is needed.
        return new MediaClientBuilder(new Surface(new SurfaceTexture(0)))
                .recording()
                .rtsp(item)
                .accessToken(token)
                .streamListener(new MediaClient.StreamListener() {
                    @Override
                    public void onBufferTimeChanged(long bufferedMs) {
                    }

                    @Override
                    public void onError(MobileSdkError error) {
                        events.add(error);
                    }

                    @Override
                    public void onFrameReceived(long timestamp) {
                    }

                    @Override
                    public void onIntervalReady(long startTime, long endTime) {
                        // Stored as a list so that events.contains(Arrays.asList(start, end))
                        // matches by equality.
                        events.add(Arrays.asList(startTime, endTime));
                    }

                    @Override
                    public void onPlaybackStateChange(PlaybackState state) {
                        events.add(state);
                    }

                    @Override
                    public void onVideoFrameReceived(byte[] frame, long timestamp, int offset, int length, int sliceSize, int codecType) {
                        // Only the picture's timestamp is kept, because the tests check times and
                        // not pixels.
                        shown.add(timestamp);
                    }
                })
                .build();
    }
}
