/*
 * Feeds found devices to a SniffedCamerasAdapter built from the account's added cameras. It then
 * checks the adapter's count as the account gains and loses the camera with CameraStandIn.MAC,
 * reloading the session each time.
 */
package app.setup.wizard.sniffer;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.start.SignIn;
import com.norlenex.nubo.start.Ui;
import com.norlenex.nubo.start.WithStandIns;
import com.zenvalin.mobile_sdk.camera_core.data.Address;
import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.data.DeviceModelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.camera.CameraStandIn;

/** The cameras found on the LAN are listed less those in the account, also those added meanwhile. */
@RunWith(RobolectricTestRunner.class)
public class SniffedCamerasAdapterTest extends WithStandIns {

    @Test
    public void leavesOutTheAccountsCamerasAndThoseItGains() throws Exception {
        SignIn.demoSession();
        SniffedCamerasAdapter adapter = new SniffedCamerasAdapter(M2Application.getAccount().getAddedCameras());

        adapter.addCamera(device("00:11:22:33:44:01"));
        adapter.addCamera(device(CameraStandIn.MAC));
        // Two devices go in and only one is counted, because one of them is left out as already
        // being in the account.
        assertEquals(1, adapter.getItemCount());

        JsonObject porch = standIns.cloud.state.addCamera(demo, demo.zones.get(0).get("id").getAsLong(), "Porch", CameraStandIn.MAC);
        M2Application.getAppSession().reload().subscribe();
        // Once the reload picks up the new Porch camera with the listed device's MAC, the adapter
        // drops that device as well, without being fed again.
        Ui.waitUntil(() -> adapter.getItemCount() == 0);

        // Taken off the account again, it is listed once it is found again.
        synchronized (standIns.cloud.state) {
            demo.cameras.remove(porch);
        }
        M2Application.getAppSession().reload().subscribe();
        // The device is fed again on each poll because the reload finishes in its own time, and a
        // device fed before then would still be left out.
        Ui.waitUntil(() -> {
            adapter.addCamera(device(CameraStandIn.MAC));
            return adapter.getItemCount() == 1;
        });
    }

    private static Device device(String mac) {
        return new Device(new Address("127.0.0.1", "80", mac), new DeviceModelInfo("Lumacam", "LC-100"), 101);
    }
}
