package com.zenvalin.mobile_sdk.sniffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norlenex.nubo.start.WithStandIns;
import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;

import org.junit.After;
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
public class CameraSnifferTest extends WithStandIns {

    private CameraSniffer _sniffer;
    /**
     * JUnit makes a new instance for each test, so the queues start empty every time.
     */
    private final Reports _reports = new Reports();

    /** What a sniffer reports: devices found (on the LAN or at an address) and errors, and devices lost. */
    public static final class Reports implements CameraSnifferListener {
        public final BlockingQueue<Object> found = new LinkedBlockingQueue<>();
        public final BlockingQueue<Device> lost = new LinkedBlockingQueue<>();

        @Override
        public void onFound(Device device) {
            found.add(device);
        }

        @Override
        public void onFoundManually(Device device) {
            // A manual find is queued just like a LAN find, so the tests cannot tell them apart.
            onFound(device);
        }

        @Override
        public void onLost(Device device) {
            lost.add(device);
        }

        @Override
        public void onError(MobileSdkError error) {
            found.offer(error);
        }
    }

    @Before
    public void setUp() {
        // The token is made once, and the provider hands back that same one on every call.
        String token = demo.newToken();
        _sniffer = new CameraSniffer(RuntimeEnvironment.getApplication(), _reports, standIns.cloud.baseUrl() + "/rest/v2.2/");
        _sniffer.setProvider(() -> token);
    }

    @After
    public void tearDown() {
        _sniffer.stopSniffing();
    }

    @Test
    public void reportsTheCameraOnTheLanAndItsLeaving() throws Exception {
        _sniffer.startSniffing();
        // Robolectric runs main-looper work only when the test idles it, which lets the sniffer's
        // posted work run.
        shadowOf(Looper.getMainLooper()).idle();

        Device found = (Device) _reports.found.poll(20, TimeUnit.SECONDS);
        assertNotNull(found);
        // Discovery on the LAN reports the MAC with dashes, while the manual search below reports
        // it with colons.
        assertDevice(found, "00-1A-2B-3C-4D-5E");
        assertEquals(1, _sniffer.getFoundDevices().size());

        // Stopping the camera must make the sniffer drop it; the wait allows up to 40 s.
        standIns.camera.stop();
        Device lost = (Device) _reports.lost.poll(40, TimeUnit.SECONDS);
        assertNotNull(lost);
        assertEquals("00-1A-2B-3C-4D-5E", lost.getAddress().getMac());
        assertTrue(_sniffer.getFoundDevices().isEmpty());

        _sniffer.stopSniffing();
        // The second stop, in tearDown, then runs when sniffing has already ended.
        assertFalse(_sniffer.isSniffing());
    }

    @Test
    public void findsTheCameraAtItsAddressAndNothingWhereNoneIs() throws Exception {
        _sniffer.searchDeviceManuallyAt("127.0.0.1");
        assertDevice((Device) _reports.found.poll(10, TimeUnit.SECONDS), "00:1A:2B:3C:4D:5E");

        _sniffer.searchDeviceManuallyAt("127.0.0.2");
        assertEquals(MobileSdkError.CODE_DEVICE_OFFLINE_ERROR, ((MobileSdkError) _reports.found.poll(10, TimeUnit.SECONDS)).getCode());
    }

    /** The camera as the cloud names its device type, at the address and port it serves on. */
    private static void assertDevice(Device device, String mac) {
        assertEquals("127.0.0.1", device.getAddress().getIp());
        // The port is compared as a string.
        assertEquals(String.valueOf(CameraStandIn.PORT), device.getAddress().getPort());
        assertEquals(mac, device.getAddress().getMac());
        assertEquals("Lumacam", device.getDeviceModelInfo().getBrand());
        assertEquals("LC-100", device.getDeviceModelInfo().getModel());
        assertEquals(101, device.getTypeId());
    }
}
