package com.norlenex.nubo.feature.doorbell;

import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.norlenex.nubo.R;
import com.norlenex.nubo.start.Renderer;
import com.norlenex.nubo.start.SignIn;
import com.norlenex.nubo.start.Ui;
import com.norlenex.nubo.start.WithStandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A doorbell's call, opened as its ring notification opens it, after a real sign-in. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellRingingActivityTest extends WithStandIns {

    /**
     * Set by `ring`; every test has to call `ring`, or `endCall` fails on null.
     */
    private ActivityController<DoorbellRingingActivity> call;

    @After
    public void endCall() {
        // Walks the activity through the rest of its lifecycle so the call ends before the next
        // test.
        call.pause().stop().destroy();
    }

    @Test
    public void callShowsStreamAcceptStartsCallAudioAndMuteStopsIt() throws Exception {
        ring(demo.cameras.get(0));
        DoorbellRingingActivity activity = call.get();
        Renderer.giveSurface(activity.findViewById(R.id.doorbell_video_view));
        Ui.waitUntil(() -> activity.findViewById(R.id.doorbell_mute_button).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.doorbell_loading_view).getVisibility() == View.GONE);
        assertFalse(standIns.rtspCamera.requests.contains("PUT /talk"));

        activity.findViewById(R.id.doorbell_accept_button).performClick();
        // Robolectric does not rotate on its own, so after the activity asks for landscape the
        // test switches the qualifiers and delivers the configuration change.
        Ui.waitUntil(() -> activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        RuntimeEnvironment.setQualifiers("+land");
        call.configurationChange();
        // Waits until at least 3200 bytes of talk-back audio have arrived.
        Ui.waitUntil(() -> standIns.talkBack().length >= 3200);

        // The landscape call's mute button listens once the main thread has run its work.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.doorbell_mute_button).performClick();
        // Holds the last byte count and the time it changed, in an array so the lambda can update
        // them. For example, if the count stays at 6400 for more than 1000 ms, the wait ends, and
        // it only ends once muting has stopped the audio growing.
        long[] lastGrowth = {standIns.talkBack().length, System.currentTimeMillis()};
        Ui.waitUntil(() -> {
            if (standIns.talkBack().length != lastGrowth[0]) {
                lastGrowth[0] = standIns.talkBack().length;
                lastGrowth[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - lastGrowth[1] > 1000;
        });
    }

    @Test
    public void enablingTheDisabledMicrophoneTurnsItOnOnTheCamera() throws Exception {
        JsonObject doorbell = demo.cameras.get(0);
        // The doorbell starts with its microphone off, so the call offers a dialog to turn it on.
        doorbell.addProperty("microphoneEnabled", false);
        ring(doorbell);

        enableInDialog();
        Ui.waitUntil(() -> {
            synchronized (standIns.cloud.state) {
                return doorbell.get("microphoneEnabled").getAsBoolean();
            }
        });
    }

    @Test
    public void microphoneThatCannotBeEnabledShowsToast() throws Exception {
        JsonObject doorbell = demo.cameras.get(0);
        doorbell.addProperty("microphoneEnabled", false);
        ring(doorbell);
        // Removing the doorbell from the cloud after the call opens makes the later enable request
        // fail.
        synchronized (standIns.cloud.state) {
            demo.cameras.remove(doorbell);
        }

        enableInDialog();
        Ui.waitUntil(() -> "Failed to enable camera mic".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void ring(JsonObject doorbell) throws Exception {
        // `setup()` creates, starts and resumes the call for the given doorbell id and name.
        SignIn.demo();
        call = Robolectric.buildActivity(DoorbellRingingActivity.class, DoorbellRingingActivity.createIntent(
                RuntimeEnvironment.getApplication(), doorbell.get("id").getAsLong(),
                doorbell.get("name").getAsString(), false, false)).setup();
    }

    /**
     * Waits for the enable dialog to show, then accepts it.
     */
    private static void enableInDialog() throws InterruptedException {
        Ui.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
