package com.zenvalin.mobile_sdk.streamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norlenex.nubo.start.Microphone;
import com.norlenex.nubo.start.WithStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.camera.CameraMedia;

import static com.norlenex.nubo.start.Ui.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class CameraStreamerTest extends WithStandIns {

    private String token;
    private JsonObject camera;
    /**
     * Copy-on-write lists let the test iterate while callbacks on other threads append.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final List<Bitmap> pictures = new CopyOnWriteArrayList<>();
    /**
     * Guarded by its own monitor: the audio listener writes under it and soundBytes reads under
     * it.
     */
    private final ByteArrayOutputStream sound = new ByteArrayOutputStream();

    @Before
    public void setUp() {
        token = demo.newToken();
        camera = demo.cameras.get(0);
        // Every buffer written to any AudioTrack is appended to sound, whatever the track or
        // format.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (sound) {
                sound.write(data, 0, data.length);
            }
        });
    }

    @Test
    public void liveViewShowsThePictureAndPlaysTheSoundUntilReleased() throws Exception {
        CameraStreamer streamer = streamer();
        streamer.setStreamerItem(StreamerItem.createItem(camera.get("id").getAsLong()));
        // Rate 1 starts playback; rate 0 below pauses it.
        streamer.setRate(1);

        // Three frames and 3200 bytes of sound are required, so both picture and audio have really
        // flowed before the checks.
        waitUntil(() -> pictures.size() >= 3 && sound.size() >= 3200);
        assertTrue(events.contains(CameraStreamer.CameraStreamerStatus.ReadyToPlay));
        assertTrue(events.contains(CameraStreamer.CameraStreamerPlaybackState.Playing));
        Bitmap picture = pictures.get(pictures.size() - 1);
        assertEquals(CameraMedia.WIDTH, picture.getWidth());
        // x 8 and x 56 on row 24 probe the two colours of the test picture, each within
        // assertClose's tolerance.
        assertClose(CameraMedia.LEFT.getRGB(), picture.getPixel(8, 24));
        assertClose(CameraMedia.RIGHT.getRGB(), picture.getPixel(56, 24));
        // The loudest sample must lie within 5% of the tone's amplitude (TONE_AMPLITUDE / 20).
        assertEquals(CameraMedia.TONE_AMPLITUDE, Microphone.peak(soundBytes()), CameraMedia.TONE_AMPLITUDE / 20);

        streamer.setRate(0);
        waitUntil(() -> standIns.rtspCamera.requests.stream().anyMatch(r -> r.startsWith("PAUSE")));
        assertEquals(CameraStreamer.CameraStreamerPlaybackState.Paused, streamer.getPlaybackState());

        streamer.release();
        // release has to end the RTSP session with a TEARDOWN.
        waitUntil(() -> standIns.rtspCamera.requests.stream().anyMatch(r -> r.startsWith("TEARDOWN")));
    }

    @Test
    public void talkBackSendsTheMicrophoneToTheCameraInG711() throws Exception {
        Microphone.hearTone();
        CameraStreamer streamer = streamer();
        streamer.setStreamerItem(StreamerItem.createItem(camera.get("id").getAsLong()));
        waitUntil(() -> events.contains(CameraStreamer.CameraStreamerStatus.ReadyToPlay));
        // Half duplex: while talking, the camera's sound is muted, as the isAudioMuted checks
        // below show.
        assertEquals(StreamerItemAudioStreamingMethod.HalfDuplex, streamer.getStreamerItem().getAudioStreamingMethod());

        streamer.startAudioStreaming();
        // Waits until the camera has received at least SAMPLE_RATE values of talk-back.
        waitUntil(() -> standIns.talkBack().length >= CameraMedia.SAMPLE_RATE);
        assertTrue(streamer.isAudioMuted());
        assertTrue(standIns.rtspCamera.requests.contains("PUT /talk"));
        // The tone's peak must survive the trip to the camera within 5%.
        assertEquals(CameraMedia.TONE_AMPLITUDE, Microphone.peak(standIns.talkBack()), CameraMedia.TONE_AMPLITUDE / 20);
        assertTrue(events.contains(CameraStreamer.CameraStreamerAudioStreamingState.Streaming));

        streamer.stopAudioStreaming();
        // Only the last event counts, so a NotStreaming from before streaming began cannot end the
        // wait.
        waitUntil(() -> events.get(events.size() - 1) == CameraStreamer.CameraStreamerAudioStreamingState.NotStreaming);
        assertFalse(streamer.isAudioMuted());
        streamer.release();
    }

    @Test
    public void talkBackThatLosesItsConnectionStops() throws Exception {
        Microphone.hearTone();
        CameraStreamer streamer = streamer();
        streamer.setStreamerItem(StreamerItem.createItem(camera.get("id").getAsLong()));
        waitUntil(() -> events.contains(CameraStreamer.CameraStreamerStatus.ReadyToPlay));
        streamer.startAudioStreaming();
        waitUntil(() -> standIns.talkBack().length > 0);

        standIns.rtspCamera.stop();
        // Comparing the last indexes requires a NotStreaming after the latest Streaming, not just
        // any NotStreaming.
        waitUntil(() -> events.lastIndexOf(CameraStreamer.CameraStreamerAudioStreamingState.NotStreaming)
                > events.lastIndexOf(CameraStreamer.CameraStreamerAudioStreamingState.Streaming));
        streamer.release();
    }

    @Test
    public void recordingPlaysItsChunksSeeksAndFetchesTheNextOnes() throws Exception {
        // The recording started a minute ago, so its chunks lie in the past.
        long start = System.currentTimeMillis() - 60_000;
        JsonObject recording = new JsonObject();
        recording.addProperty("recordingId", 77);
        recording.add("chunks", new JsonArray());
        addChunk(recording, start, true);
        // Two 2-second chunks back to back; the second is still open, like a chunk being recorded.
        addChunk(recording, start + 2000, false);
        JsonArray recordings = new JsonArray();
        recordings.add(recording);
        camera.add("recordings", recordings);

        CameraStreamer streamer = streamer();
        streamer.setStreamerItem(StreamerItem.createItem(camera.get("id").getAsLong(), 77));
        streamer.setRate(1);
        // Ready before the main thread has made the player: the position is still the start.
        for (int i = 0; i < 2000 && !events.contains(CameraStreamer.CameraStreamerStatus.ReadyToPlay); i++) {
            Thread.sleep(10);
        }
        assertTrue(events.contains(CameraStreamer.CameraStreamerStatus.ReadyToPlay));
        assertEquals(0, streamer.getCurrentTime());
        waitUntil(() -> events.contains(CameraStreamer.CameraStreamerPlaybackState.Playing));
        // 60L must be a Long to equal the boxed value from onCurrentItemDurationChanged; an
        // Integer 60 would not match.
        assertTrue(events.contains(60L));

        streamer.seekTo(3);
        // After seekTo(3), getCurrentTime must report 3.
        waitUntil(() -> streamer.getCurrentTime() == 3);
        streamer.setRate(0);
        waitUntil(() -> streamer.getPlaybackState() == CameraStreamer.CameraStreamerPlaybackState.Paused);
        // The camera records on: a chunk that starts now comes after what the item knows.
        synchronized (standIns.cloud.state) {
            addChunk(recording, System.currentTimeMillis(), true);
        }
        // Resuming at rate 2 must play on to Ended, and the requests below show the third chunk
        // was fetched as well.
        streamer.setRate(2);
        waitUntil(() -> streamer.getPlaybackState() == CameraStreamer.CameraStreamerPlaybackState.Ended);
        // The chunk URLs use /rest/v2.3 although the provider was given /rest/v2.2, and they
        // number chunks from 0 in list order.
        String chunks = "/rest/v2.3/cameras/" + camera.get("id") + "/recordings/77/chunks";
        assertTrue(standIns.cloud.requests.containsAll(java.util.Arrays.asList(
                "GET " + chunks + "/0.mp4", "GET " + chunks + "/1.mp4", "GET " + chunks + "/2.mp4")));
        streamer.release();
    }

    private static void addChunk(JsonObject recording, long start, boolean closed) {
        JsonObject chunk = new JsonObject();
        chunk.addProperty("start", start);
        chunk.addProperty("durationMs", 2000);
        chunk.addProperty("closed", closed);
        recording.getAsJsonArray("chunks").add(chunk);
    }

    private CameraStreamer streamer() {
        // Only drawing matters: lockCanvas returns a canvas that keeps each bitmap drawn on it,
        // and posting does nothing.
        Surface surface = new Surface(new SurfaceTexture(0)) {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas() {
                    @Override
                    public void drawBitmap(Bitmap bitmap, Rect source, Rect destination, Paint paint) {
                        pictures.add(bitmap);
                    }
                };
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
            }
        };
        CameraStreamer streamer = new CameraStreamer(RuntimeEnvironment.getApplication(), surface);
        // The provider hands back the token made in setUp.
        streamer.setProvider(() -> token, standIns.cloud.baseUrl() + "/rest/v2.2/");
        streamer.setCameraStreamerListener(new CameraStreamerListener() {
            @Override
            public void onAudioStreamingStateChanged(CameraStreamer.CameraStreamerAudioStreamingState newState) {
                events.add(newState);
            }

            @Override
            public void onCurrentItemDurationChanged(long duration) {
                events.add(duration);
            }

            @Override
            public void onCurrentItemStatusChanged(StreamerItem.StreamerItemStatus status) {
            }

            @Override
            public void onPlaybackStateChanged(CameraStreamer.CameraStreamerPlaybackState newState) {
                events.add(newState);
            }

            @Override
            public void onSnapshotTaken(byte[] imageData, long timestampInMs) {
            }

            @Override
            public void onStatusChanged(CameraStreamer.CameraStreamerStatus newStatus) {
                events.add(newStatus);
            }
        });
        return streamer;
    }

    private byte[] soundBytes() {
        synchronized (sound) {
            return sound.toByteArray();
        }
    }

    static void assertClose(int expected, int actual) {
        // Shifts 0, 8 and 16 pick blue, green and red out of an ARGB int. Alpha is ignored, and
        // each channel may be off by 24: an expected 200 passes for 176 to 224.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 24);
        }
    }
}
