/*
 * Tests the doorbell wizard. It checks joining the doorbell's hotspot, giving the doorbell the
 * home network, and adding a new doorbell or reconnecting an existing one. Each test reaches the
 * wizard through the add-camera wizard, or directly by createIntent or createIntentWithCamera
 * after SignIn.demoSession. It then walks the steps with joinDoorbell (permission, Wi-Fi scan,
 * network list) and giveHomeNetwork (pick Home, type the password, connect). The outcome is read
 * from the doorbell's saved network, the demo account's cameras, the cloud's request log or the
 * ErrorStep's texts. Waits on steps that talk to the doorbell use the SECONDS limit.
 */
package com.norlenex.nubo.feature.setup.doorbell;

import static com.norlenex.nubo.feature.setup.WizardTesting.tap;
import static com.norlenex.nubo.feature.setup.WizardTesting.type;
import static com.norlenex.nubo.feature.setup.WizardTesting.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.home.WithHomeScreen;
import com.norlenex.nubo.feature.nocameralinked.NoCameraLinkedActivity;
import com.norlenex.nubo.start.SignIn;
import com.norlenex.nubo.start.StandIns;
import com.norlenex.nubo.start.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

import base.mobile.app.ui.setup.doorbell.AddingCameraStep;
import base.mobile.app.ui.setup.doorbell.ErrorStep;
import base.mobile.app.ui.setup.doorbell.PermissionStep;
import base.mobile.app.ui.setup.doorbell.WifiScanStep;
import stubs.doorbell.DoorbellStandIn;

/**
 * The doorbell wizard: the phone joins the doorbell's hotspot, the doorbell is given the home
 * network, and a new doorbell is added to the zone; an existing one is reconnected.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorbellWizardActivityTest extends WithHomeScreen {

    /** The phone's home Wi-Fi (start.Phone), which the doorbell also sees. */
    private static final String HOME = "Home";
    /** The longest wait: the SDK tries the doorbell again for 8 s before it gives up. */
    private static final int SECONDS = 30;

    /**
     * The first demo zone's id, read before each test; wizards are opened for it and new doorbells
     * are added to it.
     */
    private long zoneId;

    @Before
    public void setUp() {
        zoneId = demo.zones.get(0).get("id").getAsLong();
    }

    @Test
    public void setsUpANewDoorbellFromTheAddCameraWizard() throws Exception {
        // With no cameras, the demo sign-in lands on NoCameraLinkedActivity, whose add button
        // opens the add-camera wizard; its doorbell mode starts this wizard.
        demo.cameras.clear();
        NoCameraLinkedActivity noCamera = SignIn.demo();
        noCamera.findViewById(R.id.no_camera_add_button).performClick();
        tap(Ui.open(Ui.waitForStartedActivity()), R.string.WizardModeDoorbell);
        DoorbellWizardActivity wizard = Ui.open(Ui.waitForStartedActivity());

        tap(wizard, R.string.DoorbellWizardStart);
        joinDoorbell(wizard);
        // A new doorbell is named on the step after joining, before the network list.
        type(wizard, "Front bell");
        tap(wizard, R.string.WizardContinue);
        giveHomeNetwork(wizard, StandIns.HOME_PASSWORD);
        // Adding comes only after the doorbell has joined the home network, so this wait uses the
        // long limit.
        Ui.waitUntil(() -> wizard.getCurrentFragment() instanceof AddingCameraStep, SECONDS);
        tap(wizard, R.string.WizardDone);

        Intent zone = Ui.waitForStartedActivity();
        assertEquals("com.norlenex.nubo.feature.home.view.HomeActivity", zone.getComponent().getClassName());
        assertEquals(zoneId, zone.getLongExtra("ZONE_ID", -1));
        // The doorbell's saved network must be the home SSID, with the password in its first key
        // slot.
        assertEquals(HOME, standIns.doorbell.network.get("SSID"));
        assertEquals(StandIns.HOME_PASSWORD, standIns.doorbell.network.get("Keys[0]"));
        JsonObject doorbell = demo.cameras.get(0);
        assertEquals("Front bell", doorbell.get("name").getAsString());
        assertEquals(zoneId, doorbell.get("zoneId").getAsLong());
        // The created camera must carry device type 201 and the doorbell's MAC under its
        // network-card key in hardwareId.
        assertEquals(201, doorbell.get("deviceTypeId").getAsInt());
        assertEquals(DoorbellStandIn.MAC, doorbell.getAsJsonObject("hardwareId").get(DoorbellStandIn.NET_CARD).getAsString());
        // The doorbell has reported from the home network: the zone lists it on line.
        RecyclerView cameras = openHome(zone).findViewById(R.id.camera_list);
        // rows joins each shown row's name and status, so the wait ends only when the list is
        // exactly the one row Front bell: Online.
        Ui.waitUntil(() -> rows(cameras, R.id.camera_name_text, R.id.camera_status_text)
                .equals(Collections.singletonList("Front bell: Online")));
    }

    @Test
    public void reconnectsAnExistingDoorbellWithoutAddingIt() throws Exception {
        // The doorbell counts as existing because it is added to the cloud first, offline, with
        // the same device type and MAC. The camera count taken here shows later that nothing new
        // was added.
        JsonObject doorbell = standIns.cloud.state.addCamera(demo, zoneId, "Front bell", null);
        doorbell.addProperty("deviceTypeId", 201);
        doorbell.addProperty("online", false);
        doorbell.add("hardwareId", new JsonObject());
        doorbell.getAsJsonObject("hardwareId").addProperty(DoorbellStandIn.NET_CARD, DoorbellStandIn.MAC);
        int cameras = demo.cameras.size();
        SignIn.demoSession();
        // The wizard opens straight from its intent with the camera's id, after a signed-in
        // session without the sign-in screens.
        DoorbellWizardActivity wizard = Ui.open(DoorbellWizardActivity.createIntentWithCamera(
                RuntimeEnvironment.getApplication(), zoneId, doorbell.get("id").getAsLong()));

        tap(wizard, R.string.DoorbellWizardStart);
        joinDoorbell(wizard);
        // An existing doorbell has no naming step, so giveHomeNetwork follows joinDoorbell
        // directly.
        giveHomeNetwork(wizard, StandIns.HOME_PASSWORD);
        Ui.waitUntil(() -> wizard.getCurrentFragment() instanceof AddingCameraStep, SECONDS);

        assertEquals(HOME, standIns.doorbell.network.get("SSID"));
        assertEquals(cameras, demo.cameras.size());
        // No camera-creation request may appear in the cloud's request log.
        assertFalse(standIns.cloud.requests.contains("POST /rest/v2.3/cameras"));
    }

    @Test
    public void wrongDoorbellPasswordEndsOnTheErrorStepWhichStartsAgain() throws Exception {
        // With the doorbell's password changed, the join fails. The wizard must end on ErrorStep
        // with the not-connected title and the unable-to-retrieve-credentials detail.
        standIns.doorbell.password = "changed by its owner";
        DoorbellWizardActivity wizard = openNewDoorbellWizard();
        tap(wizard, R.string.DoorbellWizardStart);
        // A single Continue leaves the permission step; no WifiScanStep is awaited, since the join
        // is expected to fail.
        tap(wizard, R.string.WizardContinue);

        Ui.waitUntil(() -> wizard.getCurrentFragment() instanceof ErrorStep, SECONDS);
        waitForText(wizard, wizard.getString(R.string.DoorbellWizardnotConnectedshort));
        waitForText(wizard, wizard.getString(R.string.DoorbellWizardunableToRetrieveCredentialsdetailed));

        // StartAgain must bring back the first step, PermissionStep.
        tap(wizard, R.string.StartAgain);
        Ui.waitUntil(() -> wizard.getCurrentFragment() instanceof PermissionStep);
    }

    @Test
    public void doorbellOutOfReachEndsOnTheErrorStep() throws Exception {
        // The doorbell is stopped and the phone's Wi-Fi scan emptied, so the hotspot is neither
        // seen nor reachable. The detail text then differs from the password case.
        standIns.doorbell.stop();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setScanResults(new ArrayList<>());
        DoorbellWizardActivity wizard = openNewDoorbellWizard();
        tap(wizard, R.string.DoorbellWizardStart);
        tap(wizard, R.string.WizardContinue);

        Ui.waitUntil(() -> wizard.getCurrentFragment() instanceof ErrorStep, SECONDS);
        waitForText(wizard, wizard.getString(R.string.DoorbellWizardnotConnectedshort));
        waitForText(wizard, wizard.getString(R.string.DoorbellWizardcannotEstablishConnectiondetailed));
    }

    @Test
    public void doorbellThatCannotJoinTheNetworkIsRemovedWithTheFormattersText() throws Exception {
        demo.cameras.clear();
        DoorbellWizardActivity wizard = openNewDoorbellWizard();
        tap(wizard, R.string.DoorbellWizardStart);
        joinDoorbell(wizard);
        type(wizard, "Front bell");
        tap(wizard, R.string.WizardContinue);
        // With a wrong home password, the wizard ends on ErrorStep showing the unexpected-error
        // message formatted with 1.a.3.1. The doorbell added to the account is then removed, which
        // the test waits for.
        giveHomeNetwork(wizard, "a wrong password");

        Ui.waitUntil(() -> wizard.getCurrentFragment() instanceof ErrorStep, SECONDS);
        waitForText(wizard, wizard.getString(R.string.WizardErrorUnexpectedErrorMessage, "1.a.3.1"));
        Ui.waitUntil(() -> demo.cameras.isEmpty());

        // Started again, the list holds the doorbell's latest scan, each network once.
        standIns.doorbell.networks.put("Polderhuis", "theirs");
        tap(wizard, R.string.StartAgain);
        joinDoorbell(wizard);
        type(wizard, "Front bell");
        tap(wizard, R.string.WizardContinue);
        waitForText(wizard, HOME);
        // Equality with networks.size() fails both when a network is missing and when one from the
        // first run is listed twice.
        assertEquals(standIns.doorbell.networks.size(), ((RecyclerView) wizard.findViewById(R.id.step_list)).getAdapter().getItemCount());
    }

    @Test
    public void backToTheStartAndOnAgainJoinsTheDoorbellAgain() throws Exception {
        DoorbellWizardActivity wizard = openNewDoorbellWizard();
        tap(wizard, R.string.DoorbellWizardStart);
        joinDoorbell(wizard);
        // Back is pressed one step at a time, idling the main looper so that each fragment change
        // takes effect, until PermissionStep shows; joinDoorbell then runs from there a second
        // time.
        while (!(wizard.getCurrentFragment() instanceof PermissionStep)) {
            wizard.onBackPressed();
            ShadowLooper.idleMainLooper();
        }

        joinDoorbell(wizard);
        type(wizard, "Front bell");
        tap(wizard, R.string.WizardContinue);
        waitForText(wizard, HOME);
    }

    private DoorbellWizardActivity openNewDoorbellWizard() throws Exception {
        // Only a session is set up, and the wizard opens without a camera id, so it adds a new
        // doorbell to zoneId.
        SignIn.demoSession();
        return Ui.open(DoorbellWizardActivity.createIntent(RuntimeEnvironment.getApplication(), zoneId));
    }

    /** From the permission step to the step where the phone is on the doorbell's hotspot, and on. */
    private void joinDoorbell(DoorbellWizardActivity wizard) throws Exception {
        // The first Continue leaves PermissionStep; reaching WifiScanStep can take the doorbell's
        // retries, hence the long limit.
        tap(wizard, R.string.WizardContinue);
        Ui.waitUntil(() -> wizard.getCurrentFragment() instanceof WifiScanStep, SECONDS);
        // The list step starts from the networks that the doorbell has reported by then.
        Ui.waitUntil(() -> DoorbellWizardActivity.getWifiNetworks(wizard).size() >= standIns.doorbell.networks.size());
        // The second Continue moves on from the scan step once the doorbell's networks are all
        // known.
        tap(wizard, R.string.WizardContinue);
    }

    /** Chooses the home network among those that the doorbell sees, with the password given. */
    private void giveHomeNetwork(DoorbellWizardActivity wizard, String password) throws Exception {
        // Taps the row showing the home network's name; type then fills the step's password field.
        tap(wizard, HOME);
        type(wizard, password);
        tap(wizard, R.string.DoorbellWizardConnect);
    }
}
