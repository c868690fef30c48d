package com.norlenex.nubo.feature.doorbell;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.norlenex.nubo.start.SignIn;
import com.norlenex.nubo.start.Ui;
import com.norlenex.nubo.start.WithStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A doorbell's call, opened as its ring notification opens it, after a real sign-in. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellRingingActivityTest extends WithStandIns {

    @Test
    public void enablingTheDisabledMicrophoneTurnsItOnOnTheCamera() throws Exception {
        JsonObject doorbell = demo.cameras.get(0);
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
        synchronized (standIns.cloud.state) {
            demo.cameras.remove(doorbell);
        }

        enableInDialog();
        Ui.waitUntil(() -> "Failed to enable camera mic".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static DoorbellRingingActivity ring(JsonObject doorbell) throws Exception {
        SignIn.demo();
        return Robolectric.buildActivity(DoorbellRingingActivity.class, DoorbellRingingActivity.createIntent(
                RuntimeEnvironment.getApplication(), doorbell.get("id").getAsLong(),
                doorbell.get("name").getAsString(), false, false)).setup().get();
    }

    private static void enableInDialog() throws InterruptedException {
        Ui.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
