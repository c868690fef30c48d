/*
 * Opens a camera's timeline after the demo sign-in, with an event time, and checks what it plays
 * or shows. A recording of three closed two-second chunks should play from the event's chunk, and
 * a camera with no recordings should show the not-available message. open keeps the activity
 * controller in a field so that closeTimeline can pause, stop and destroy it after each test. It
 * also gives the video view a surface. The activity's private "streamer" field is read by
 * reflection.
 */
package com.norlenex.nubo.feature.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norlenex.nubo.R;
import com.norlenex.nubo.start.Renderer;
import com.norlenex.nubo.start.SignIn;
import com.norlenex.nubo.start.Ui;
import com.norlenex.nubo.start.WithStandIns;
import com.zenvalin.mobile_sdk.streamer.CameraStreamer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormat;
import java.util.Date;

/** A camera's timeline, opened as the feed opens it for an event, after a real sign-in. */
@RunWith(RobolectricTestRunner.class)
public class TimelineActivityTest extends WithStandIns {

    /**
     * Set only by open, which every test must call before closeTimeline runs.
     */
    private ActivityController<TimelineActivity> timeline;

    @After
    public void closeTimeline() {
        timeline.pause().stop().destroy();
    }

    @Test
    public void eventOpensRecordingPlayingFromItsTime() throws Exception {
        JsonObject camera = demo.cameras.get(1);
        // The recording starts a minute ago, so all six seconds of its chunks lie in the past.
        long start = System.currentTimeMillis() - 60_000;
        JsonObject recording = new JsonObject();
        recording.addProperty("recordingId", 77);
        recording.add("chunks", new JsonArray());
        // The chunks start at start, start+2000 and start+4000, each lasting 2000 ms, so together
        // they cover 0 to 6 s.
        for (int i = 0; i < 3; i++) {
            JsonObject chunk = new JsonObject();
            chunk.addProperty("start", start + i * 2000);
            chunk.addProperty("durationMs", 2000);
            chunk.addProperty("closed", true);
            recording.getAsJsonArray("chunks").add(chunk);
        }
        camera.add("recordings", new JsonArray());
        camera.getAsJsonArray("recordings").add(recording);

        // The event falls 4.5 s in, inside the third chunk (4000 to 6000 ms).
        TimelineActivity timeline = open(camera, start + 4500);
        Ui.waitUntil(() -> streamer(timeline) != null
                && streamer(timeline).getPlaybackState() == CameraStreamer.CameraStreamerPlaybackState.Playing);
        long position = streamer(timeline).getCurrentTime();
        // The position is checked against the third chunk's span, 4 to 6, counted in seconds.
        assertTrue("at " + position, position >= 4 && position <= 6);
        // The message shows the start of the playing chunk (start+4000) in the default date-time
        // format, not the event time itself.
        assertEquals(DateFormat.getDateTimeInstance().format(new Date(start + 4000)), message(timeline));
    }

    @Test
    public void cameraWithoutRecordingShowsVideoNotAvailable() throws Exception {
        TimelineActivity timeline = open(demo.cameras.get(1), System.currentTimeMillis());

        String unavailable = timeline.getString(R.string.VideoNotAvailableError);
        // The message is set asynchronously, so the test waits for it rather than asserting at
        // once.
        Ui.waitUntil(() -> unavailable.equals(message(timeline)));
    }

    private TimelineActivity open(JsonObject camera, long eventTime) throws Exception {
        SignIn.demo();
        timeline = Robolectric.buildActivity(TimelineActivity.class, TimelineActivity.createIntent(
                RuntimeEnvironment.getApplication(), camera.get("id").getAsLong(), eventTime)).setup();
        // The video view gets a surface before the test waits for playback to reach Playing.
        Renderer.giveSurface(timeline.get().findViewById(R.id.timeline_video_view));
        return timeline.get();
    }

    private static CameraStreamer streamer(TimelineActivity timeline) {
        return ReflectionHelpers.getField(timeline, "streamer");
    }

    private static String message(TimelineActivity timeline) {
        return ((TextView) timeline.findViewById(R.id.timeline_message_text)).getText().toString();
    }
}
