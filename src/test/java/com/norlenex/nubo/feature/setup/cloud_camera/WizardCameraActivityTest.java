/*
 * Tests the add-camera wizard, starting each time from a demo account whose cameras have been
 * cleared. The demo sign-in then lands on the no-camera screen, whose add button opens
 * WizardCameraActivity. Tests drive the wizard only through WizardTesting, tapping shown texts and
 * typing into the current step's field. The results are checked on the demo account's cameras or
 * on the screen's texts. searchAt, enterMac and nameAndAdd follow fixed paths from the mode
 * chooser. assertCameraAdded expects exactly one camera named Porch, in the first zone, with
 * CameraStandIn.MAC.
 */
package com.norlenex.nubo.feature.setup.cloud_camera;

import static com.norlenex.nubo.feature.setup.WizardTesting.tap;
import static com.norlenex.nubo.feature.setup.WizardTesting.type;
import static com.norlenex.nubo.feature.setup.WizardTesting.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.nocameralinked.NoCameraLinkedActivity;
import com.norlenex.nubo.feature.setup.doorbell.DoorbellWizardActivity;
import com.norlenex.nubo.start.SignIn;
import com.norlenex.nubo.start.Ui;
import com.norlenex.nubo.start.WithStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.scan.ScanResultParser;
import app.setup.wizard.CameraAddedFragment;
import stubs.camera.CameraStandIn;

/**
 * The add-camera wizard, from the screen of an account without cameras (after the demo sign-in):
 * a camera found on the LAN, at its IP address, or by its MAC is added to the account's zone.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardCameraActivityTest extends WithStandIns {

    /**
     * The first demo zone's id, read before sign-in; the added camera and the zone screen opened
     * afterwards must both carry it.
     */
    private long zoneId;
    private WizardCameraActivity wizard;

    @Before
    public void openWizard() throws Exception {
        // With no cameras, the demo sign-in opens NoCameraLinkedActivity, and the later checks for
        // exactly one camera count only what the wizard added.
        demo.cameras.clear();
        zoneId = demo.zones.get(0).get("id").getAsLong();
        NoCameraLinkedActivity noCamera = SignIn.demo();
        noCamera.findViewById(R.id.no_camera_add_button).performClick();
        wizard = Ui.open(Ui.waitForStartedActivity());
    }

    @Test
    public void addsTheCameraFoundOnTheLanAndOpensItsZone() throws Exception {
        tap(wizard, R.string.WizardModeLan);
        tap(wizard, R.string.WizardContinue);
        // Taps the row showing the model LC-100 among the cameras found on the LAN.
        tap(wizard, "LC-100");
        nameAndAdd();

        Intent zone = Ui.waitForStartedActivity();
        assertEquals("com.norlenex.nubo.feature.home.view.HomeActivity", zone.getComponent().getClassName());
        assertEquals(zoneId, zone.getLongExtra("ZONE_ID", -1));
        // The zone intent carries the zone's name as well as its id; the first demo zone is named
        // Home.
        assertEquals("Home", zone.getStringExtra("ZONE_NAME"));
    }

    @Test
    public void addsTheCameraAtItsIpAddress() throws Exception {
        searchAt("127.0.0.1");
        nameAndAdd();
    }

    @Test
    public void unknownAddressShowsItsError() throws Exception {
        searchAt("127.0.0.2");
        waitForText(wizard, wizard.getString(R.string.CameraSnifferenterCameraIperrorgeneric));
        assertEquals(0, demo.cameras.size());
    }

    @Test
    public void addsTheCameraByItsMac() throws Exception {
        enterMac(CameraStandIn.MAC);
        // The MAC path ends on CameraAddedFragment with no Done tap, and the cloud state is
        // checked as soon as that fragment shows.
        Ui.waitUntil(() -> wizard.getCurrentFragment() instanceof CameraAddedFragment);
        assertCameraAdded();
    }

    @Test
    public void scannedCodeFillsTheMacAndACancelledScanNothing() throws Exception {
        // An empty MAC leaves the MAC step on screen, where the scan button is tapped next.
        enterMac("");
        tap(wizard, R.string.WizardScanCode);
        // The scan request the wizard started for a result; the same intent is answered twice
        // below, first cancelled and then with a code.
        Intent scan = shadowOf(wizard).getNextStartedActivityForResult().intent;
        assertEquals(ScanResultParser.SCAN_ACTION, scan.getAction());

        shadowOf(wizard).receiveResult(scan, Activity.RESULT_CANCELED, null);
        // After a cancelled scan the MAC step and its message must still be shown.
        waitForText(wizard, wizard.getString(R.string.WizardMacInputMessage));
        // A successful scan returns the MAC under RESULT_EXTRA, so only the Add tap is left.
        shadowOf(wizard).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(ScanResultParser.RESULT_EXTRA, CameraStandIn.MAC));
        tap(wizard, R.string.WizardAddCamera);

        Ui.waitUntil(() -> wizard.getCurrentFragment() instanceof CameraAddedFragment);
    }

    @Test
    public void refusedAddShowsTheCloudsReason() throws Exception {
        // With no camera slots left, the add is refused. The wizard must show the failure title
        // and the cloud's own message, code included, word for word, and store no camera.
        demo.cameraSlots = 0;
        enterMac(CameraStandIn.MAC);
        waitForText(wizard, wizard.getString(R.string.FailedAddingCamera));
        waitForText(wizard, "You do not have enough camera slots to add new camera to your account. Please contact"
                + " your reseller to upgrade your subscription. (2.a.1.7.15a)");
        assertEquals(0, demo.cameras.size());
    }

    @Test
    public void listsTheSupportedModelsByBrand() throws Exception {
        tap(wizard, R.string.WizardModeModels);
        // Tapping the brand lists its models, and both must appear.
        tap(wizard, "Lumacam");
        waitForText(wizard, "LC-100");
        waitForText(wizard, "LC-200");
    }

    @Test
    public void doorbellAndNuboModesOpenTheirWizards() throws Exception {
        // The doorbell wizard is started for the same zone; the add-camera wizard stays shown, so
        // the Nubo mode can be tapped on it next.
        tap(wizard, R.string.WizardModeDoorbell);
        Intent doorbell = Ui.waitForStartedActivity();
        assertEquals(DoorbellWizardActivity.class.getName(), doorbell.getComponent().getClassName());
        assertEquals(zoneId, doorbell.getLongExtra("ZONE_ID", -1));

        tap(wizard, R.string.WizardModeNubo);
        assertEquals("com.norlenex.nubo.feature.wizardnubo.WizardNuboActivity",
                Ui.waitForStartedActivity().getComponent().getClassName());
    }

    /** From the mode chooser to the address search, where the address is entered. */
    private void searchAt(String ip) throws Exception {
        tap(wizard, R.string.WizardModeLan);
        tap(wizard, R.string.WizardContinue);
        // The IP search is reached through the can't-find-camera link and then search by IP
        // address.
        tap(wizard, R.string.WizardCantFindCamera);
        tap(wizard, R.string.WizardSearchByIpAddress);
        type(wizard, ip);
        tap(wizard, R.string.WizardSearch);
    }

    /** Names the camera found and adds it; then it is in the zone on the cloud, and Done. */
    private void nameAndAdd() throws Exception {
        // The search or LAN pick reaches the naming step only later, hence the wait before typing.
        waitForText(wizard, wizard.getString(R.string.WizardCameraNameMessage));
        type(wizard, "Porch");
        tap(wizard, R.string.WizardAddCamera);
        // Done opens the zone's HomeActivity, which the LAN test then awaits; the cloud check runs
        // right after the tap.
        tap(wizard, R.string.WizardDone);
        assertCameraAdded();
    }

    private void assertCameraAdded() {
        assertEquals(1, demo.cameras.size());
        JsonObject camera = demo.cameras.get(0);
        assertEquals("Porch", camera.get("name").getAsString());
        assertEquals(zoneId, camera.get("zoneId").getAsLong());
        assertEquals(CameraStandIn.MAC, camera.get("mac").getAsString());
    }

    /** From the mode chooser to the MAC step, where the MAC is entered and the camera added. */
    private void enterMac(String mac) throws Exception {
        // In MAC mode the name is asked first. The name step's Add button leads to the MAC step,
        // and the second Add submits the MAC.
        tap(wizard, R.string.WizardModeMac);
        tap(wizard, R.string.WizardContinue);
        waitForText(wizard, wizard.getString(R.string.WizardCameraNameMessage));
        type(wizard, "Porch");
        tap(wizard, R.string.WizardAddCamera);
        waitForText(wizard, wizard.getString(R.string.WizardMacInputMessage));
        type(wizard, mac);
        tap(wizard, R.string.WizardAddCamera);
    }
}
