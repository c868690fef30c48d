/*
 * Walks the Nubo camera wizard screen by screen and checks what ends up on the demo account's
 * cameras and on standIns.nubo. Controls are found by their visible text and inputs by their hint.
 * open shows CameraTroubleshootDialog for the first zone over the dashboard that SignIn.demo
 * returns, then takes the started wizard. Camera id -1 with existingCamera false is the add-camera
 * path; a real id with true is the reconnect path. Each step waits until the fragment in
 * R.id.container shows the wanted control, so asynchronous screens need no sleeps.
 */
package com.norlenex.nubo.feature.wizardnubo;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.home.WithHomeScreen;
import com.norlenex.nubo.feature.home.view.HomeActivity;
import com.norlenex.nubo.start.SignIn;
import com.norlenex.nubo.start.StandIns;
import com.norlenex.nubo.start.Ui;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.mobile.core.ui.camera.wizard.connection.offline.CameraOfflineFragment;
import app.mobile.core.ui.camera.wizard.error.ErrorFragment;
import app.mobile.core.ui.camera.wizard.finished.FinishedFragment;
import app.troubleshoot.CameraTroubleshootDialog;

import stubs.cloud.SdkRoutes;

/**
 * The Nubo camera wizard, opened after the demo sign-in as the add-camera wizard and a camera's
 * troubleshooting open it; the camera (stubs.nubo.NuboCameraStandIn) and the phone's Wi-Fi are
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardNuboActivityTest extends WithHomeScreen {

    @Test
    public void newerCameraIsAddedBySerialNumber() throws Exception {
        // The camera is already online over mobile, so the newer-model path adds it by serial
        // number without any hotspot step.
        standIns.nubo.goOnline("mobile");
        WizardNuboActivity wizard = open(-1L, false);
        tap(wizard, R.string.NuboWizardNext);
        tap(wizard, R.string.NuboWizardModelEu);
        type(wizard, R.string.NuboWizardNameHint, "Porch");
        tap(wizard, R.string.NuboWizardNext);
        type(wizard, R.string.NuboWizardSerialHint, standIns.nubo.serialNumber);
        tap(wizard, R.string.NuboWizardAddCamera);

        Ui.waitUntil(() -> screen(wizard) instanceof FinishedFragment);
        // The added camera is expected as the last entry in the account's camera list.
        JsonObject camera = demo.cameras.get(demo.cameras.size() - 1);
        assertEquals("Porch", camera.get("name").getAsString());
        assertEquals(301, camera.get("deviceTypeId").getAsInt());
        assertEquals(standIns.nubo.serialNumber, camera.getAsJsonObject("hardwareId").get("serial").getAsString());
    }

    @Test
    public void cameraIsSetUpOverItsHotspotOntoWifiAfterAWrongPassword() throws Exception {
        WizardNuboActivity wizard = open(-1L, false);
        tap(wizard, R.string.NuboWizardNext);
        tap(wizard, R.string.NuboWizardModelOld);
        tap(wizard, R.string.NuboWizardNext);
        // Taps the camera's hotspot SSID in the list of scanned networks.
        tap(wizard, standIns.nubo.hotspotSsid);
        tap(wizard, R.string.NuboWizardNext);
        type(wizard, R.string.NuboWizardNameHint, "Garage");
        tap(wizard, R.string.NuboWizardNext);
        // "Home" is Phone.HOME_SSID, the phone's own network.
        tap(wizard, "Home");

        type(wizard, R.string.NuboWizardPasswordHint, "not the password");
        tap(wizard, R.string.NuboWizardConnect);
        // The error view is looked up once and then polled, because the password screen stays in
        // place after the failed attempt.
        TextView error = screen(wizard).getView().findViewById(R.id.wizard_error_text);
        Ui.waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Your password was wrong or your camera is not within 10 meters of the WiFi network (Error: 1.a.2.2.9)",
                error.getText().toString());

        // setText replaces the wrong password in the same input.
        type(wizard, R.string.NuboWizardPasswordHint, StandIns.HOME_PASSWORD);
        tap(wizard, R.string.NuboWizardConnect);
        Ui.waitUntil(() -> screen(wizard) instanceof FinishedFragment);
        // The camera saved the home password, and the account's client secret reached the camera.
        assertEquals(StandIns.HOME_PASSWORD, standIns.nubo.savedWifi.get("password").getAsString());
        assertEquals(demo.clientSecret, standIns.nubo.clientSecret);
        JsonObject camera = demo.cameras.get(demo.cameras.size() - 1);
        assertEquals("Garage", camera.get("name").getAsString());
        assertEquals(standIns.nubo.serialNumber, camera.getAsJsonObject("hardwareId").get("serial").getAsString());
    }

    @Test
    @Config(qualifiers = "h1500dp")
    public void addedCameraIsReconnectedOverItsHotspotOntoTheMobileNetwork() throws Exception {
        long zoneId = demo.zones.get(0).get("id").getAsLong();
        // The camera exists on the cloud as offline with the camera's serial, and the camera
        // already holds the account's client secret, so the wizard treats it as an added camera.
        JsonObject camera = standIns.cloud.state.addCamera(demo, zoneId, "Porch", null);
        camera.addProperty("online", false);
        camera.add("hardwareId", SdkRoutes.json("serial", standIns.nubo.serialNumber));
        standIns.nubo.clientSecret = demo.clientSecret;
        // A Nubo SIM card (its IMSI in a Nubo range) of a carrier whose access point the cloud knows.
        standIns.nubo.sim = JsonParser.parseString("{imsi:'240075800000123',status:'Unconfirmed',"
                + "carrier:{name:'Example Mobile',mcc:'310',mnc:'260',countryIso:'us'}}").getAsJsonObject();
        WizardNuboActivity wizard = open(camera.get("id").getAsLong(), true);
        tap(wizard, R.string.NuboWizardStart);
        tap(wizard, R.string.NuboWizardNext);
        // The wizard joins the camera's hotspot by itself, the only one it finds.
        Ui.waitUntil(() -> screen(wizard) instanceof CameraOfflineFragment);
        tap(wizard, R.string.NuboWizardNext);
        tap(wizard, R.string.NuboWizardMobileNetwork);

        Ui.waitUntil(() -> screen(wizard) instanceof FinishedFragment);
        // After the mobile network is chosen, the SIM holds the access point name for its carrier,
        // its status is Auto, and the camera is online over mobile.
        assertEquals("internet.example", standIns.nubo.sim.getAsJsonObject("apn").get("name").getAsString());
        assertEquals("Auto", standIns.nubo.sim.get("status").getAsString());
        assertEquals("mobile", standIns.nubo.online);
        // The camera has reported by its serial number: the zone lists it on line.
        tap(wizard, R.string.NuboWizardDone);
        // The zone's home screen is opened to check that the reconnected camera's row reports
        // Online.
        RecyclerView cameras = openHome(HomeActivity.createZoneIntent(wizard, HomeActivity.TAB_HOME, zoneId, "Home"))
                .findViewById(R.id.camera_list);
        Ui.waitUntil(() -> rows(cameras, R.id.camera_name_text, R.id.camera_status_text).contains("Porch: Online"));
    }

    @Test
    public void cameraWithOutdatedFirmwareShowsTheFirmwareError() throws Exception {
        // A firmware version this old makes the wizard stop on its ErrorFragment right after the
        // hotspot is chosen.
        standIns.nubo.firmwareVersion = "19.1.9";
        WizardNuboActivity wizard = open(-1L, false);
        tap(wizard, R.string.NuboWizardNext);
        tap(wizard, R.string.NuboWizardModelOld);
        tap(wizard, R.string.NuboWizardNext);
        tap(wizard, standIns.nubo.hotspotSsid);

        Ui.waitUntil(() -> screen(wizard) instanceof ErrorFragment);
        // The expected detail text embeds the error code "2.a.2.6." followed by GET_FIRMWARE's API
        // code value.
        assertEquals(wizard.getString(R.string.BrabeVoWizardOldFirmwaredetailed, "2.a.2.6." + MobileSdkError.ApiCode.GET_FIRMWARE.value()),
                ((TextView) screen(wizard).getView().findViewById(R.id.wizard_message_text)).getText().toString());
    }

    /** Opens the wizard from the zones dashboard, after the demo sign-in, for the first zone. */
    private WizardNuboActivity open(long cameraId, boolean existingCamera) throws Exception {
        // The dialog is shown over the dashboard activity that the demo sign-in returns.
        new CameraTroubleshootDialog(demo.zones.get(0).get("id").getAsLong(), cameraId, existingCamera)
                .show(SignIn.demo());
        return Ui.open(Ui.waitForStartedActivity());
    }

    private static Fragment screen(WizardNuboActivity wizard) {
        return wizard.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void tap(WizardNuboActivity wizard, int text) throws InterruptedException {
        // The string resource is resolved first, so controls are matched by their displayed text.
        tap(wizard, wizard.getString(text));
    }

    /** Waits for the screen to show a control with the text, and taps it. */
    private static void tap(WizardNuboActivity wizard, String text) throws InterruptedException {
        View[] control = new View[1];
        // find returns null for a null view, so a screen without a view yet simply keeps the wait
        // going.
        Ui.waitUntil(() -> (control[0] = find(screen(wizard).getView(), text)) != null);
        control[0].performClick();
    }

    /**
     * Searches depth-first in pre-order and returns the first shown TextView whose text matches
     * exactly. Buttons are TextViews, so they match too, while views that are not shown are
     * skipped.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the screen to show the input with the hint, and types the text into it. */
    private static void type(WizardNuboActivity wizard, int hint, String text) throws InterruptedException {
        EditText[] input = new EditText[1];
        // Every wizard input shares the id R.id.wizard_input, so only the hint tells which step's
        // input is on screen.
        Ui.waitUntil(() -> (input[0] = screen(wizard).getView().findViewById(R.id.wizard_input)).isShown()
                && wizard.getString(hint).equals(input[0].getHint().toString()));
        input[0].setText(text);
    }
}
