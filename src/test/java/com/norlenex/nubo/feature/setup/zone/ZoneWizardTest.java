/*
 * Drives the zone wizard under Robolectric and checks how the zone's area relates to the map. One
 * test starts from an account with no cameras or zones, names a zone, searches a place and
 * confirms, then checks the saved centre and radius against the map's camera and visible width.
 * The other opens an existing zone's area and checks that the map is framed around it. Both tests
 * get the map through waitForMap, which first waits for the enabled confirm button and then takes
 * the GoogleMap from the map fragment. assertNear compares positions to within one metre.
 */
package com.norlenex.nubo.feature.setup.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.maps.android.SphericalUtil;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.zones.ZonesDashboardTest;
import com.norlenex.nubo.feature.zones.activity.ZonesDashboardActivity;
import com.norlenex.nubo.start.SignIn;
import com.norlenex.nubo.start.StandIns;
import com.norlenex.nubo.start.Ui;
import com.norlenex.nubo.start.WithStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The zone wizard and the zone's area on the map. */
@RunWith(RobolectricTestRunner.class)
public class ZoneWizardTest extends WithStandIns {

    @Test
    public void firstZoneIsCreatedWithItsAreaSetOnTheMap() throws Exception {
        // With no cameras and no zones, the demo sign-in ends on the screen that has the no-camera
        // continue button, and that button starts the wizard.
        demo.cameras.clear();
        demo.zones.clear();
        SignIn.demo().findViewById(R.id.no_camera_continue_button).performClick();
        ZoneWizardActivity wizard = Ui.open(Ui.waitForStartedActivity());

        ((EditText) wizard.findViewById(R.id.zone_name_input)).setText("Office");
        wizard.findViewById(R.id.zone_create_button).performClick();
        GoogleMap map = waitForMap(wizard);
        // Before any search, the map is centred on the phone position that StandIns gives.
        assertNear(new LatLng(StandIns.PHONE_LATITUDE, StandIns.PHONE_LONGITUDE), map.getCameraPosition().target);

        EditText search = wizard.findViewById(R.id.search_places_fragment);
        search.setText("domplein");
        // The search runs from the keyboard's search action, not from a button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The field showing the resolved place name is what signals that the lookup finished, so
        // the map's camera is read only after that.
        Ui.waitUntil(() -> search.getText().toString().equals("Domplein, Utrecht, Netherlands"));
        LatLng centre = map.getCameraPosition().target;
        assertNear(new LatLng(52.0907, 5.1216), centre);

        // The visible region is captured before confirming, because the expected radius is derived
        // from it.
        VisibleRegion shown = map.getProjection().getVisibleRegion();
        wizard.findViewById(R.id.confirm_button).performClick();
        ZonesDashboardActivity dashboard = Ui.open(Ui.waitForStartedActivity());
        JsonObject area = demo.zones.get(0).getAsJsonObject("area");
        assertNear(centre, new LatLng(area.get("latitude").getAsDouble(), area.get("longitude").getAsDouble()));
        // The expected radius is 0.4 of the width along the bottom edge of the visible region. A
        // map 1000 m wide, for example, should save a 400 m radius, within 0.01 m.
        assertEquals(0.4 * SphericalUtil.computeDistanceBetween(shown.nearLeft, shown.nearRight),
                area.get("radius").getAsDouble(), 0.01);
        // The empty text after "Office: " means the new zone lists no cameras.
        Ui.waitUntil(() -> ZonesDashboardTest.rows(dashboard).contains("Office: "));
    }

    /** On a phone whose map is taller than wide. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void areaOfExistingZoneOpensOnIt() throws Exception {
        JsonObject home = demo.zones.get(0);
        // The first demo zone gets a 500 m area before sign-in, so the wizard has an area to load.
        home.add("area", JsonParser.parseString("{id:'home-area',latitude:52.3731,longitude:4.8926,radius:500}"));
        SignIn.demoTap();

        // The wizard is opened straight from its intent with the zone's id, not through the
        // dashboard.
        ZoneWizardActivity wizard = Ui.open(ZoneWizardActivity.createIntent(RuntimeEnvironment.getApplication(),
                ZoneWizardActivity.MODE_FIRST_ZONE).putExtra(ZoneWizardActivity.EXTRA_ZONE_ID, home.get("id").getAsLong()));
        GoogleMap map = waitForMap(wizard);

        assertNear(new LatLng(52.3731, 4.8926), map.getCameraPosition().target);
        // The circle fills the map's width, so that confirming saves the same radius again.
        VisibleRegion shown = map.getProjection().getVisibleRegion();
        // The radius works backwards to the width: 500 m = 0.4 × 1250 m, so the visible bottom
        // edge must be about 1250 m wide, within 5 m.
        assertEquals(500, 0.4 * SphericalUtil.computeDistanceBetween(shown.nearLeft, shown.nearRight), 5);
    }

    /** The area step's map, once it is shown (the confirm button takes clicks). */
    private static GoogleMap waitForMap(ZoneWizardActivity wizard) throws InterruptedException {
        // The confirm button can be missing until the area step is inflated, so both null and
        // disabled count as not ready.
        Ui.waitUntil(() -> {
            View confirm = wizard.findViewById(R.id.confirm_button);
            return confirm != null && confirm.isEnabled();
        });
        // The callback can only store the map in a one-element array, because a lambda cannot
        // assign a local variable, and the map may arrive on a later looper turn, hence the poll.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) wizard.getSupportFragmentManager().findFragmentById(R.id.container_map))
                .getMapAsync(ready -> map[0] = ready);
        Ui.waitUntil(() -> map[0] != null);
        return map[0];
    }

    /**
     * The failure message gives both coordinates, and the test passes when they are less than one
     * metre apart by spherical distance.
     */
    private static void assertNear(LatLng expected, LatLng actual) {
        assertTrue("expected " + expected.latitude + "," + expected.longitude + " but was " + actual.latitude + ","
                        + actual.longitude,
                SphericalUtil.computeDistanceBetween(expected, actual) < 1);
    }
}
