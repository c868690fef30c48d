package app.liveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.norlenex.nubo.R;
import com.norlenex.nubo.start.SignIn;
import com.norlenex.nubo.start.Ui;
import com.norlenex.nubo.start.WithStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A camera's live view, opened as the dashboard's camera row opens it, after a real sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayDialogTest extends WithStandIns {

    @Test
    public void eachPtzButtonMovesTheCamera() throws Exception {
        JsonObject garden = demo.cameras.get(1);
        LivePlayDialog dialog = open(garden);
        Ui.waitUntil(() -> shown(dialog, R.id.pan_tilt_pad) && shown(dialog, R.id.zoom_pad));

        for (int button : new int[]{R.id.left_button, R.id.right_button, R.id.up_button, R.id.down_button,
                R.id.zoom_in_button, R.id.zoom_out_button}) {
            dialog.findViewById(button).performClick();
        }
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
        Ui.waitUntil(() -> standIns.cloud.requests.stream().filter(ptz::equals).count() >= 2);
        long answered = System.currentTimeMillis() + 500;
        Ui.waitUntil(() -> System.currentTimeMillis() > answered);

        assertTrue(shown(dialog, R.id.talk_button));
        assertEquals(View.GONE, dialog.findViewById(R.id.pan_tilt_pad).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.zoom_pad).getVisibility());
    }

    private static LivePlayDialog open(JsonObject camera) throws Exception {
        Activity host = SignIn.demo();
        LivePlayDialog dialog = new LivePlayDialog(host, SignIn.camera(camera.get("id").getAsLong()));
        dialog.show();
        return dialog;
    }

    private static boolean shown(LivePlayDialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private List<String> moves(JsonObject camera) {
        List<String> moves = new ArrayList<>();
        synchronized (standIns.cloud.state) {
            if (camera.has("ptzMoves")) {
                camera.getAsJsonArray("ptzMoves").forEach(move -> moves.add(move.getAsString()));
            }
        }
        return moves;
    }
}
