package com.norlenex.nubo.feature.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.TextureView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.home.view.HomeActivity;
import com.norlenex.nubo.feature.timeline.TimelineActivity;
import com.norlenex.nubo.feature.zones.activity.ZonesDashboardActivity;
import com.norlenex.nubo.start.Renderer;
import com.norlenex.nubo.start.SignIn;
import com.norlenex.nubo.start.Ui;

import app.liveplayer.LivePlayDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The home screen's camera dashboard (tab 0). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class CameraDashboardTest extends WithHomeScreen {

    /**
     * Rows pair each camera's name with its arm state; tapping the enable control on Front door
     * arms it in the cloud.
     */
    @Test
    public void zoneCamerasShowAndArmOnTheCloud() throws Exception {
        HomeActivity home = openHome();
        RecyclerView cameras = home.findViewById(R.id.camera_list);
        Ui.waitUntil(() -> rows(cameras, R.id.camera_name_text, R.id.camera_arm_state_text)
                .equals(Arrays.asList("Front door: Disarmed", "Garden: Disarmed")));

        cameras.getChildAt(0).findViewById(R.id.text_enable_camera).performClick();
        Ui.waitUntil(() -> rows(cameras, R.id.camera_name_text, R.id.camera_arm_state_text)
                .equals(Arrays.asList("Front door: Armed", "Garden: Disarmed")));
        assertTrue(demo.cameras.get(0).get("armed").getAsBoolean());
    }

    @Test
    public void upgradableCameraIsOfferedItsUpgrade() throws Exception {
        // Marking the second camera upgradable makes the home screen offer an upgrade dialog.
        // `activityOf` checks that the dialog belongs to this screen, and accepting it clears the
        // flag in the cloud.
        JsonObject camera = demo.cameras.get(1);
        camera.addProperty("upgradable", true);
        HomeActivity home = openHome();
        Ui.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && activityOf(ShadowDialog.getLatestDialog().getContext()) == home);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> !camera.get("upgradable").getAsBoolean());
    }

    /**
     * The intent asks for the Garden camera in the first zone. Once its preview has a surface
     * listener and a surface, the app requests Garden's streams from the cloud.
     */
    @Test
    public void cameraAskedForIsStreamed() throws Exception {
        long zoneId = demo.zones.get(0).get("id").getAsLong();
        long garden = demo.cameras.get(1).get("id").getAsLong();
        HomeActivity home = openHome(HomeActivity.createCameraZoneIntent(SignIn.demo(), HomeActivity.TAB_HOME, zoneId, "Home", garden, true));
        RecyclerView cameras = home.findViewById(R.id.camera_list);
        Ui.waitUntil(() -> cameras.getChildCount() == 2);

        TextureView picture = cameras.getChildAt(1).findViewById(R.id.camera_preview_view);
        Ui.waitUntil(() -> picture.getSurfaceTextureListener() != null);
        Renderer.giveSurface(picture);
        Ui.waitUntil(() -> standIns.cloud.requests.contains("GET /rest/v2.3/cameras/" + garden + "/streams"));
    }

    @Test
    public void rowOpensLiveViewAndTimeline() throws Exception {
        HomeActivity home = openHome();
        RecyclerView cameras = home.findViewById(R.id.camera_list);
        Ui.waitUntil(() -> cameras.getChildCount() == 2);

        // The full-screen control opens live view for that row's camera. It is dismissed before
        // the timeline control is tapped.
        cameras.getChildAt(0).findViewById(R.id.full_screen_view).performClick();
        Ui.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LivePlayDialog);
        LivePlayDialog live = (LivePlayDialog) ShadowDialog.getLatestDialog();
        assertEquals(demo.cameras.get(0).get("id").getAsLong(), live.getCamera().getId());
        live.dismiss();

        cameras.getChildAt(0).findViewById(R.id.timeline_view).performClick();
        Intent timeline = Ui.waitForStartedActivity();
        assertEquals(TimelineActivity.class.getName(), timeline.getComponent().getClassName());
        // The timeline intent's extras carry the camera id.
        assertTrue(extras(timeline).contains(demo.cameras.get(0).get("id").getAsLong()));
    }

    @Test
    public void backReturnsToZones() throws Exception {
        // Back leaves for the zones dashboard and finishes the home screen.
        HomeActivity home = openHome();
        home.onBackPressed();
        assertEquals(ZonesDashboardActivity.class.getName(), Ui.waitForStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /**
     * Unwraps `ContextWrapper` layers, such as a dialog's themed context, until it reaches an
     * Activity. If the chain ends at a context that is neither, that context is returned.
     */
    private static Context activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }
}
