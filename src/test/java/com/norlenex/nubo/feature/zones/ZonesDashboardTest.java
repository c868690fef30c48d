/*
 * Exercises the zones dashboard after the demo sign-in. It covers listing and filtering,
 * swipe-to-delete with undo and the resulting cloud DELETE, and refusal to delete a zone that has
 * cameras. It also covers the redirect to the zone wizard for an account without zones and the
 * firmware-upgrade prompt. rows reads each laid-out row as "zone: cameras", and ZoneWizardTest
 * uses it too. swipe calls the list's ItemTouchHelper callback directly. Cloud effects are checked
 * in standIns.cloud.requests as "METHOD path" strings.
 */
package com.norlenex.nubo.feature.zones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.setup.zone.ZoneWizardActivity;
import com.norlenex.nubo.feature.zones.activity.ZonesDashboardActivity;
import com.norlenex.nubo.start.SignIn;
import com.norlenex.nubo.start.Ui;
import com.norlenex.nubo.start.WithStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The zones dashboard, reached by the demo sign-in from the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class ZonesDashboardTest extends WithStandIns {

    @Test
    public void listsZonesWithTheirCamerasAndFilters() throws Exception {
        ZonesDashboardActivity dashboard = openDashboard();
        // The demo account starts with Home (Front door, Garden) and Shop (Counter), in that
        // order.
        Ui.waitUntil(() -> rows(dashboard).equals(Arrays.asList("Home: Front door, Garden", "Shop: Counter")));

        ((EditText) dashboard.findViewById(R.id.zones_filter_input)).setText("coun");
        // "coun" matches a camera name, not a zone name, and still keeps the zone's row.
        Ui.waitUntil(() -> rows(dashboard).equals(Arrays.asList("Shop: Counter")));
    }

    @Test
    public void emptyZoneSwipedAwayIsDeletedOnTheCloudUnlessUndone() throws Exception {
        // The added zone has no cameras, so its row reads "Garage: ".
        long garage = standIns.cloud.state.addZone(demo, "Garage").get("id").getAsLong();
        ZonesDashboardActivity dashboard = openDashboard();
        Ui.waitUntil(() -> rows(dashboard).contains("Garage: "));

        // Garage is the third row, at position 2.
        swipe(dashboard, 2);
        // Idling lets the snackbar appear before its undo action is clicked.
        ShadowLooper.idleMainLooper();
        dashboard.findViewById(R.id.snackbar_action).performClick();
        // After four seconds of looper time with no DELETE recorded, the undo is taken to have
        // cancelled the deletion.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(rows(dashboard).contains("Garage: "));
        assertFalse(standIns.cloud.requests.contains("DELETE /rest/v2.2/zones/" + garage));

        // The second swipe has no undo, so the DELETE goes out and the row disappears.
        swipe(dashboard, 2);
        Ui.waitUntil(() -> standIns.cloud.requests.contains("DELETE /rest/v2.2/zones/" + garage));
        Ui.waitUntil(() -> rows(dashboard).equals(Arrays.asList("Home: Front door, Garden", "Shop: Counter")));
    }

    @Test
    public void emptyZoneSwipedAwayFromTheFilteredListIsTheOneDeleted() throws Exception {
        long garage = standIns.cloud.state.addZone(demo, "Garage").get("id").getAsLong();
        ZonesDashboardActivity dashboard = openDashboard();
        Ui.waitUntil(() -> rows(dashboard).contains("Garage: "));

        ((EditText) dashboard.findViewById(R.id.zones_filter_input)).setText("garage");
        Ui.waitUntil(() -> rows(dashboard).equals(Arrays.asList("Garage: ")));
        // In the filtered list Garage is at position 0, not 2 as in the full list, yet the DELETE
        // must still carry Garage's id.
        swipe(dashboard, 0);
        Ui.waitUntil(() -> standIns.cloud.requests.contains("DELETE /rest/v2.2/zones/" + garage));
    }

    @Test
    public void zoneWithCamerasSwipedAwayStaysWithDialog() throws Exception {
        ZonesDashboardActivity dashboard = openDashboard();
        Ui.waitUntil(() -> rows(dashboard).size() == 2);

        // Home has cameras, so the swipe brings up the ZoneNotEmpty dialog and both rows stay.
        swipe(dashboard, 0);
        ShadowLooper.idleMainLooper();

        assertEquals(dashboard.getString(R.string.ZoneNotEmpty),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(2, rows(dashboard).size());
    }

    @Test
    public void accountWithoutZonesOpensZoneWizard() throws Exception {
        demo.zones.clear();
        openDashboard();

        Intent wizard = Ui.waitForStartedActivity();
        assertEquals(ZoneWizardActivity.class.getName(), wizard.getComponent().getClassName());
        // The -1 default makes a missing mode extra fail the check.
        assertEquals(ZoneWizardActivity.MODE_FIRST_ZONE, wizard.getIntExtra(ZoneWizardActivity.EXTRA_MODE, -1));
    }

    @Test
    public void firmwarePromptUpgradesCamera() throws Exception {
        JsonObject camera = demo.cameras.get(0);
        // Marking the camera upgradable makes the dashboard prompt. Confirming the prompt should
        // send the upgrade POST and clear the flag on the account's copy of the camera.
        camera.addProperty("upgradable", true);
        openDashboard();
        Ui.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> standIns.cloud.requests.contains(
                "POST /rest/v2.2/cameras/" + camera.get("id").getAsLong() + "/firmware/upgrade"));
        assertFalse(camera.get("upgradable").getAsBoolean());
    }

    private static ZonesDashboardActivity openDashboard() throws Exception {
        return SignIn.demo();
    }

    /** Each row as "zone: its cameras". */
    public static List<String> rows(ZonesDashboardActivity dashboard) {
        RecyclerView list = dashboard.findViewById(R.id.recycler_view_zones_home);
        List<String> rows = new ArrayList<>();
        // Only attached child views are read, so rows holds just the rows laid out on screen, not
        // the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.zone_name_text)).getText() + ": "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.zone_cameras_text)).getText());
        }
        return rows;
    }

    /** A swipe to the right, as the list's ItemTouchHelper reports it. */
    private static void swipe(ZonesDashboardActivity dashboard, int position) {
        RecyclerView list = dashboard.findViewById(R.id.recycler_view_zones_home);
        // ItemTouchHelper is the list's first item decoration, and its private mCallback field is
        // read by reflection to reach the swipe handler.
        ItemTouchHelper.Callback swipes = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        // The view holder comes from the adapter position, so position counts rows in the list as
        // it is currently shown, filtered or not.
        swipes.onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.RIGHT);
    }
}
