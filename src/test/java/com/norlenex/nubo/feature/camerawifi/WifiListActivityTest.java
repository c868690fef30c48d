package com.norlenex.nubo.feature.camerawifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.setup.SetupActivity;
import com.norlenex.nubo.start.SignIn;
import com.norlenex.nubo.start.Ui;
import com.norlenex.nubo.start.WithStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.camera.core.ui.screen.wifidialog.NetworkConfigDialog;
import app.wifi.adapter.WifiNetworkAdapter;
import stubs.cloud.WifiRoutes;

/**
 * A camera's Wi-Fi screen against the cloud stand-in's Wi-Fi state of the camera, after the demo
 * sign-in. The camera is on Home, knows Office and Cottage (out of reach), and sees Cafe and
 * Neighbour (WifiRoutes.DEFAULT_WIFI).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class WifiListActivityTest extends WithStandIns {

    private static final String HOME = "02:00:00:00:00:01";
    private static final String OFFICE = "02:00:00:00:00:02";
    private static final String NEIGHBOUR = "02:00:00:00:00:04";

    private JsonObject camera;
    private JsonObject wifi;

    /**
     * Runs before each test, so each test starts from a fresh reference to the first camera and
     * its Wi-Fi state.
     */
    @Before
    public void cameraWifi() {
        camera = demo.cameras.get(0);
        wifi = WifiRoutes.wifi(camera);
    }

    /**
     * Row order is the connected Home, then the known Office, then the seen Cafe and Neighbour,
     * then Cottage, which is known but out of reach; the header shows Home as connected.
     */
    @Test
    public void listsTheNetworksTheCameraSees() throws Exception {
        WifiListActivity screen = openWifiScreen();

        assertEquals(Arrays.asList("Home", "Office", "Cafe", "Neighbour", "Cottage"), rows(screen));
        assertEquals("Home", ((TextView) screen.findViewById(R.id.ssid_text)).getText().toString());
        assertTrue(screen.findViewById(R.id.connected_network).isShown());
    }

    @Test
    public void switchTurnsCameraWifiOffAndOn() throws Exception {
        WifiListActivity screen = openWifiScreen();
        CompoundButton wifiSwitch = screen.findViewById(R.id.wifi_switch);
        // The switch is only toggled once it is enabled.
        Ui.waitUntil(wifiSwitch::isEnabled);

        wifiSwitch.setChecked(false);
        Ui.waitUntil(() -> !wifi.get("enabled").getAsBoolean() && screen.findViewById(R.id.message_text).isShown());
        assertFalse(screen.findViewById(R.id.wifi_list).isShown());
        assertFalse(screen.findViewById(R.id.connected_network).isShown());

        wifiSwitch.setChecked(true);
        Ui.waitUntil(() -> screen.findViewById(R.id.wifi_list).isShown());
        assertTrue(wifi.get("enabled").getAsBoolean());
        assertTrue(screen.findViewById(R.id.connected_network).isShown());
    }

    @Test
    public void connectsToSecuredNetworkWithItsPassword() throws Exception {
        WifiListActivity screen = openWifiScreen();

        connect(screen, "Neighbour", "neighbour-pass");

        Ui.waitUntil(() -> title(screen.getString(R.string.WiFiSetupSuccessful)));
        assertEquals(NEIGHBOUR, wifi.get("connected").getAsString());
        Ui.waitUntil(() -> "Neighbour".equals(((TextView) screen.findViewById(R.id.ssid_text)).getText().toString()));
    }

    /**
     * A known network's dialog connects with its positive button and forgets with its negative
     * one.
     */
    @Test
    public void reconnectsAndForgetsKnownNetworks() throws Exception {
        WifiListActivity screen = openWifiScreen();

        tapRow(screen, "Office");
        Ui.waitUntil(() -> title("Office"));
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> title(screen.getString(R.string.WiFiSetupSuccessful)));
        assertEquals(OFFICE, wifi.get("connected").getAsString());

        tapRow(screen, "Home");
        Ui.waitUntil(() -> title("Home"));
        button(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After forgetting, Home's row reports type 1, which is the same type Neighbour keeps
        // after a failed connect.
        Ui.waitUntil(() -> networkType(screen, "Home") == 1);
        assertFalse(network(HOME).get("known").getAsBoolean());
    }

    /**
     * Clearing "known" on the other known networks before the screen opens leaves Home as the last
     * known one, so confirming "forget" on it is refused with a message and Home stays known.
     */
    @Test
    public void lastKnownNetworkCannotBeForgotten() throws Exception {
        network(OFFICE).addProperty("known", false);
        network("02:00:00:00:00:05").addProperty("known", false);
        WifiListActivity screen = openWifiScreen();

        screen.findViewById(R.id.connected_network).performClick();
        Ui.waitUntil(() -> title(screen.getString(R.string.AreYouSureQuestionMark)));
        button(DialogInterface.BUTTON_POSITIVE).performClick();

        Ui.waitUntil(() -> screen.getString(R.string.CannotForgetLastKnownWifi).equals(message()));
        assertTrue(network(HOME).get("known").getAsBoolean());
    }

    /**
     * With `multipleNetworksSupported` false, choosing an unknown network first asks to replace
     * the current one. Confirming that leads to Cafe's own dialog, and the connect then leaves
     * Home unknown.
     */
    @Test
    public void singleNetworkCameraAsksBeforeReplacingItsNetwork() throws Exception {
        wifi.getAsJsonObject("capabilities").addProperty("multipleNetworksSupported", false);
        WifiListActivity screen = openWifiScreen();

        tapRow(screen, "Cafe");
        Ui.waitUntil(() -> title(screen.getString(R.string.ReplaceWiFi)));
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> title("Cafe"));
        button(DialogInterface.BUTTON_POSITIVE).performClick();

        Ui.waitUntil(() -> title(screen.getString(R.string.WiFiSetupSuccessful)));
        assertEquals("02:00:00:00:00:03", wifi.get("connected").getAsString());
        assertFalse(network(HOME).get("known").getAsBoolean());
    }

    /**
     * A wrong password gives the Wi-Fi setup error dialog. Marking Neighbour out of reach gives
     * the general error, and the connection stays on Home.
     */
    @Test
    public void connectErrorsAreShown() throws Exception {
        WifiListActivity screen = openWifiScreen();

        connect(screen, "Neighbour", "wrong");
        Ui.waitUntil(() -> title(screen.getString(R.string.SomethingWentWrongWhileSettingUpWiFi)));
        button(DialogInterface.BUTTON_POSITIVE).performClick();

        // The change is made after the first failure, so the second attempt, with the right
        // password, fails only for reach.
        network(NEIGHBOUR).addProperty("inReach", false);
        connect(screen, "Neighbour", "neighbour-pass");
        Ui.waitUntil(() -> title(screen.getString(R.string.SomethingWentWrong)));
        assertEquals(HOME, wifi.get("connected").getAsString());
        assertEquals(1, networkType(screen, "Neighbour"));
    }

    @Test
    public void forgettingTheConnectedNetworkClosesTheScreen() throws Exception {
        WifiListActivity screen = openWifiScreen();

        screen.findViewById(R.id.connected_network).performClick();
        Ui.waitUntil(() -> title(screen.getString(R.string.AreYouSureQuestionMark)));
        button(DialogInterface.BUTTON_POSITIVE).performClick();

        Ui.waitUntil(screen::isFinishing);
        assertFalse(network(HOME).get("known").getAsBoolean());
        assertFalse(wifi.has("connected"));
    }

    @Test
    public void switchIsHiddenForStreamForFreeSubscription() throws Exception {
        // The subscription is set before opening, and the screen hides the Wi-Fi switch for it.
        camera.add("subscription", JsonParser.parseString("{type:'StreamForFree'}"));
        WifiListActivity screen = openWifiScreen();

        Ui.waitUntil(() -> !screen.findViewById(R.id.wifi_switch).isShown());
    }

    /** Signs into the demo account and opens its first camera's settings: its Wi-Fi screen. */
    private WifiListActivity openWifiScreen() throws Exception {
        SignIn.demoTap();
        Ui.open(SetupActivity.createIntent(M2Application.getAppContext(), SetupActivity.MODE_SETTINGS,
                camera.get("id").getAsLong()));
        // Setup starts the Wi-Fi screen as a separate activity. The test takes its intent and
        // opens it, then waits for rows, because the list fills asynchronously.
        WifiListActivity screen = Ui.open(Ui.waitForStartedActivity());
        Ui.waitUntil(() -> !rows(screen).isEmpty());
        return screen;
    }

    private JsonObject network(String networkId) {
        for (JsonElement network : wifi.getAsJsonArray("networks")) {
            if (network.getAsJsonObject().get("networkId").getAsString().equals(networkId)) {
                return network.getAsJsonObject();
            }
        }
        throw new AssertionError(networkId);
    }

    /**
     * Only rows attached as children are read, so a row that is laid out off screen would be
     * missing from the result.
     */
    private static List<String> rows(WifiListActivity screen) {
        RecyclerView list = screen.findViewById(R.id.wifi_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.name_text)).getText().toString());
        }
        return rows;
    }

    /**
     * Taps the row, waits for the network config dialog to be showing, types the password and
     * presses connect. The caller then waits for the result dialog.
     */
    private static void connect(WifiListActivity screen, String ssid, String password) throws Exception {
        tapRow(screen, ssid);
        Ui.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof NetworkConfigDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog passwordDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) passwordDialog.findViewById(R.id.network_password_input)).setText(password);
        passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Uses the row's child index from `rows` as the adapter position. A missing SSID gives index
     * -1.
     */
    private static int networkType(WifiListActivity screen, String ssid) {
        RecyclerView list = screen.findViewById(R.id.wifi_list);
        return ((WifiNetworkAdapter) list.getAdapter()).getNetwork(rows(screen).indexOf(ssid)).getNetworkType();
    }

    /**
     * If the SSID has no row, `indexOf` returns -1, `getChildAt` returns null and the click throws
     * a NullPointerException.
     */
    private static void tapRow(WifiListActivity screen, String ssid) {
        RecyclerView list = screen.findViewById(R.id.wifi_list);
        list.getChildAt(rows(screen).indexOf(ssid)).performClick();
    }

    /**
     * Returns false while there is no dialog, while it is not showing, or when it has no alert
     * title view, so it can be polled until the expected dialog appears.
     */
    private static boolean title(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView titleView = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.alertTitle);
        return titleView != null && title.equals(titleView.getText().toString());
    }

    /**
     * Reads the platform message view of the latest dialog, and returns null when that dialog has
     * none.
     */
    private static String message() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Assumes the latest dialog is an AppCompat `AlertDialog`; `which` is one of the
     * `DialogInterface` button constants.
     */
    private static View button(int which) {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }
}
