package com.zenvalin.mobile_sdk.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.norlenex.nubo.start.Ui;
import com.norlenex.nubo.start.WithStandIns;
import com.zenvalin.mobile_sdk.camera_core.data.Address;
import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.data.DeviceModelInfo;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.sniffer.CameraSniffer;
import com.zenvalin.mobile_sdk.sniffer.CameraSnifferTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class CameraWizardTest extends WithStandIns {

    private long _zoneId;
    private String _token;
    private CameraWizard _wizard;
    private final BlockingQueue<Object> _results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // The first demo zone is the target of every add.
        _zoneId = demo.zones.get(0).get("id").getAsLong();
        _token = demo.newToken();
        _wizard = new CameraWizard(new CameraWizardListener() {
            @Override
            public void onAdded(long id) {
                _results.add(id);
            }

            @Override
            public void onError(Device device, MobileSdkError mobileSdkError) {
                _results.add(mobileSdkError);
            }
        }, standIns.cloud.baseUrl() + "/rest/v2.2/");
        // The provider returns the same token on every call.
        _wizard.setProvider(() -> _token);
    }

    @Test
    public void addsTheCameraFoundOnTheLanAndPointsItAtTheCloud() throws Exception {
        CameraSnifferTest.Reports reports = new CameraSnifferTest.Reports();
        CameraSniffer sniffer = new CameraSniffer(RuntimeEnvironment.getApplication(), reports,
                standIns.cloud.baseUrl() + "/rest/v2.2/");
        sniffer.setProvider(() -> _token);
        sniffer.searchDeviceManuallyAt("127.0.0.1");

        _wizard.addDevice((Device) reports.found.poll(10, TimeUnit.SECONDS), "Porch", _zoneId);

        // If nothing arrives within 10 s, poll gives null and unboxing it to long throws, so the
        // test fails.
        long cameraId = (Long) _results.poll(10, TimeUnit.SECONDS);
        JsonObject camera = demo.camera(cameraId);
        assertEquals("Porch", camera.get("name").getAsString());
        assertEquals(_zoneId, camera.get("zoneId").getAsLong());
        assertEquals(CameraStandIn.MAC, camera.get("mac").getAsString());
        assertEquals(101, camera.get("deviceTypeId").getAsInt());
        assertTrue(camera.get("online").getAsBoolean());
        // The camera itself must have been handed its cloud id and key, matching the cloud record.
        assertEquals(String.valueOf(cameraId), standIns.camera.pnpSettings.get("cameraId"));
        assertEquals(camera.get("cameraKey").getAsString(), standIns.camera.pnpSettings.get("cameraKey"));
    }

    @Test
    public void addsACameraByItsMac() throws Exception {
        _wizard.addDevice(CameraStandIn.MAC, "Porch", _zoneId);

        long cameraId = (Long) _results.poll(10, TimeUnit.SECONDS);
        assertEquals("Porch", demo.camera(cameraId).get("name").getAsString());
    }

    @Test
    public void refusesWhenTheAccountHasNoSlotLeft() throws Exception {
        // Setting the slots to the current number of cameras leaves none free.
        demo.cameraSlots = demo.cameras.size();

        _wizard.addDevice(CameraStandIn.MAC, "Porch", _zoneId);

        MobileSdkError error = (MobileSdkError) _results.poll(10, TimeUnit.SECONDS);
        assertEquals(MobileSdkError.CODE_SUBSCRIPTION_LIMITS_ERROR, error.getCode());
        assertEquals("2.a.1.7.15a", error.getSubcode());
        // The refusal must leave the camera count unchanged.
        assertEquals(demo.cameraSlots, demo.cameras.size());
    }

    @Test
    public void reportsACameraThatNeverReachedTheCloudByItsMac() throws Exception {
        // A MAC the cloud has never seen.
        _wizard.addDevice("AA:BB:CC:00:00:01", "Porch", _zoneId);

        MobileSdkError error = (MobileSdkError) _results.poll(10, TimeUnit.SECONDS);
        assertEquals(MobileSdkError.CODE_DEVICE_OFFLINE_ERROR, error.getCode());
        assertEquals("3.a.1.14.30a", error.getSubcode());
    }

    @Test
    public void removesACameraThatDoesNotComeOnlineAgain() throws Exception {
        int cameras = demo.cameras.size();
        // A type the SDK does not configure itself (API family Sunell): the cloud has to reach it.
        _wizard.addDevice(new Device(new Address("127.0.0.1", "80", "00:1A:2B:3C:4D:5F"),
                new DeviceModelInfo("Lumacam", "LC-200"), 102), "Porch", _zoneId);

        MobileSdkError error = (MobileSdkError) _results.poll(10, TimeUnit.SECONDS);
        assertEquals(MobileSdkError.CODE_INTERNAL_ERROR, error.getCode());
        // Waits for the camera list to shrink back to its size before the add, so a record made
        // during the attempt must have been deleted, which may happen after the error arrives.
        Ui.waitUntil(() -> demo.cameras.size() == cameras);
        assertEquals(cameras, demo.cameras.size());
    }
}
