/*
 * Starts the app at the welcome screen and signs into the demo account. One test uses a simulated
 * shake; the other taps the shake-to-demo view while the cloud address points at a closed local
 * port. Success is read from the next started activity and from the cloud's recorded requests,
 * failure from the latest toast.
 */
package com.norlenex.nubo.feature.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.zones.activity.ZonesDashboardActivity;
import com.norlenex.nubo.start.StartProgram;
import com.norlenex.nubo.start.Ui;
import com.norlenex.nubo.start.WithStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The demo sign-in from the welcome screen: a shake or a tap signs into the demo account (an
 * account without cameras: NoCameraLinkedActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class DemoSignInTest extends WithStandIns {

    @Test
    public void shakeOpensZonesDashboard() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's sensor manager has no accelerometer until one is added, and this one is
        // added before launch so the welcome screen can find it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        StartProgram.launch();

        // The event reports 4 g along x alone, about 39.2 m/s² (4 × 9.80665).
        float[] fourG = {4 * SensorManager.GRAVITY_EARTH, 0, 0};
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, fourG).build());

        assertEquals(ZonesDashboardActivity.class.getName(), Ui.waitForStartedActivity().getComponent().getClassName());
        // Requests are recorded as "METHOD path" strings, so this checks that the demo auth
        // endpoint was called.
        assertTrue(standIns.cloud.requests.contains("POST /rest/v2.2/auth/demo"));
    }

    @Test
    public void cloudNotAnsweringShowsError() throws Exception {
        // Nothing listens on port 1 of this machine.
        System.setProperty(M2Application.API_BASE_URL_SETTING, "http://127.0.0.1:1");
        // The API base URL is set before launch, so the app uses the closed port from the start.
        StartProgram.launch().findViewById(R.id.shake_to_demo_view).performClick();

        String error = RuntimeEnvironment.getApplication().getString(R.string.DemoLoginFailed);
        // The toast appears only once the failed connection is reported, so the test waits for it.
        Ui.waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
    }
}
