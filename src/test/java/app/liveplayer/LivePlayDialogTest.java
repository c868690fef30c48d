/*
 * Drives LivePlayDialog against the signed-in demo account. open builds and shows the dialog for a
 * camera id, and play gives the video view a surface and records each bitmap drawn on it. The
 * tests then wait with Ui.waitUntil for frames, talk-back audio, a saved snapshot or PTZ moves on
 * the cloud. The dialog field keeps the last opened dialog so the @After method can dismiss it.
 */
package app.liveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlenex.nubo.R;
import com.norlenex.nubo.start.Microphone;
import com.norlenex.nubo.start.Renderer;
import com.norlenex.nubo.start.SignIn;
import com.norlenex.nubo.start.Ui;
import com.norlenex.nubo.start.WithStandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.io.File;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.camera.CameraMedia;

/** A camera's live view, opened as the dashboard's camera row opens it, after a real sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayDialogTest extends WithStandIns {

    private LivePlayDialog dialog;

    @After
    public void closeLiveView() {
        dialog.dismiss();
    }

    @Test
    public void cameraFramesReachTheSurface() throws Exception {
        LivePlayDialog dialog = open(demo.cameras.get(1));
        List<Bitmap> frames = play(dialog);

        // Three frames, together with the loading indicator giving way to the stop button, mark a
        // running stream rather than a single picture.
        Ui.waitUntil(() -> frames.size() >= 3 && !shown(dialog, R.id.loading_indicator) && shown(dialog, R.id.stop_button));
        Bitmap frame = frames.get(frames.size() - 1);
        // The last frame is sampled at x 8 and x 56 on row 24, one point in each half, against
        // CameraMedia's LEFT and RIGHT colours.
        assertTrue(close(CameraMedia.LEFT, frame.getPixel(8, 24)) && close(CameraMedia.RIGHT, frame.getPixel(56, 24)));

        // Closed, the live view keeps its last picture as the camera's preview.
        dialog.dismiss();
        assertNotNull(dialog.getCamera().getPreview());
    }

    @Test
    public void talkSendsTheMicrophoneToTheCamera() throws Exception {
        Microphone.hearTone();
        LivePlayDialog dialog = open(demo.cameras.get(1));
        play(dialog);
        View talk = dialog.findViewById(R.id.talk_button);
        Ui.waitUntil(talk::isEnabled);

        talk.performClick();
        Ui.waitUntil(() -> standIns.talkBack().length >= CameraMedia.SAMPLE_RATE);
        // The peak must lie within a twentieth of TONE_AMPLITUDE; for an amplitude of 1000 that
        // accepts 950 to 1050.
        assertEquals(CameraMedia.TONE_AMPLITUDE, Microphone.peak(standIns.talkBack()), CameraMedia.TONE_AMPLITUDE / 20);
    }

    @Test
    public void captureSavesAnImage() throws Exception {
        LivePlayDialog dialog = open(demo.cameras.get(1));
        play(dialog);
        View capture = dialog.findViewById(R.id.capture_button);
        Ui.waitUntil(capture::isEnabled);

        capture.performClick();
        String saved = dialog.getContext().getString(R.string.SnapshotSavedAndroid);
        Ui.waitUntil(() -> saved.contentEquals(((TextView) dialog.findViewById(R.id.message_bar_text)).getText()));
        // The snapshot goes to the Nubo folder under Pictures, and exactly one file is expected
        // there.
        File[] images = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Nubo").listFiles();
        assertEquals(1, images.length);
        assertNotNull(BitmapFactory.decodeFile(images[0].getPath()));
    }

    @Test
    public void eachPtzButtonMovesTheCamera() throws Exception {
        JsonObject garden = demo.cameras.get(1);
        LivePlayDialog dialog = open(garden);
        Ui.waitUntil(() -> shown(dialog, R.id.pan_tilt_pad) && shown(dialog, R.id.zoom_pad));

        for (int button : new int[]{R.id.left_button, R.id.right_button, R.id.up_button, R.id.down_button,
                R.id.zoom_in_button, R.id.zoom_out_button}) {
            dialog.findViewById(button).performClick();
        }
        // Sorting the six recorded moves makes the check independent of the order in which they
        // arrive.
        Ui.waitUntil(() -> moves(garden).size() == 6);
        List<String> moves = moves(garden);
        moves.sort(null);
        assertEquals(Arrays.asList("Down", "In", "Left", "Out", "Right", "Up"), moves);
    }

    @Test
    public void ptzPadsStayHiddenForUserWithoutPtzRights() throws Exception {
        demo.ptzRights = false;
        JsonObject garden = demo.cameras.get(1);
        LivePlayDialog dialog = open(garden);
        String ptz = "GET /rest/v2.2/cameras/" + garden.get("id") + "/capabilities/ptz";
        // Two ptz capability requests are awaited, then half a second more, so the dialog has had
        // time to act on the refusal before the pads are checked; the visible talk button shows
        // that the rest of the screen did load.
        Ui.waitUntil(() -> standIns.cloud.requests.stream().filter(ptz::equals).count() >= 2);
        long answered = System.currentTimeMillis() + 500;
        Ui.waitUntil(() -> System.currentTimeMillis() > answered);

        assertTrue(shown(dialog, R.id.talk_button));
        assertEquals(View.GONE, dialog.findViewById(R.id.pan_tilt_pad).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.zoom_pad).getVisibility());
    }

    private LivePlayDialog open(JsonObject camera) throws Exception {
        Activity host = SignIn.demo();
        dialog = new LivePlayDialog(host, SignIn.camera(camera.get("id").getAsLong()));
        dialog.show();
        return dialog;
    }

    /**
     * Gives the video view its surface, as the screen's renderer does; returns the frames drawn on
     * it.
     */
    private static List<Bitmap> play(LivePlayDialog dialog) {
        Renderer.giveSurface(dialog.findViewById(R.id.video_view));
        List<Bitmap> frames = new CopyOnWriteArrayList<>();
        Surface surface = ReflectionHelpers.getField(dialog, "surface");
        // The Robolectric shadow of the dialog's surface draws through its canvas field, and
        // replacing that field with a Canvas whose drawBitmap records each bitmap captures every
        // frame. The list is copy-on-write so it can be appended to while waitUntil reads it.
        ReflectionHelpers.setField(Shadow.extract(surface), "canvas", new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect source, Rect destination, Paint paint) {
                frames.add(bitmap);
            }
        });
        return frames;
    }

    private static boolean close(Color expected, int actual) {
        // Red, green and blue are taken from the packed ARGB int by shifting 16, 8 and 0 bits and
        // masking with 0xff, and each channel must be within 23 of the expected colour. For
        // example, 0xFF3366CC has red 51, which matches an expected red of 40 but not one of 75.
        return Math.abs(expected.getRed() - (actual >> 16 & 0xff)) < 24 && Math.abs(expected.getGreen() - (actual >> 8 & 0xff)) < 24
                && Math.abs(expected.getBlue() - (actual & 0xff)) < 24;
    }

    private static boolean shown(LivePlayDialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private List<String> moves(JsonObject camera) {
        List<String> moves = new ArrayList<>();
        // The camera's JSON is read under the cloud state's lock, the same lock the tests hold
        // when they change that state.
        synchronized (standIns.cloud.state) {
            if (camera.has("ptzMoves")) {
                camera.getAsJsonArray("ptzMoves").forEach(move -> moves.add(move.getAsString()));
            }
        }
        return moves;
    }
}
