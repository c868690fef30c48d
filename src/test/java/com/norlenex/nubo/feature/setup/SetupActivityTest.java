/*
 * Checks where SetupActivity sends a camera. Each test edits the first demo camera's JSON, signs
 * in and opens SetupActivity for that camera in setup or settings mode. It then checks which
 * screen was started. A troubleshootable camera goes to WizardNuboActivity, a doorbell to
 * DoorbellWizardActivity and any other camera to WizardCameraActivity in its zone. Settings for a
 * camera whose canManageWifi is false start nothing. openedBy requires SetupActivity to be
 * finishing as soon as it opens, and reads the started intent without waiting.
 */
package com.norlenex.nubo.feature.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.setup.cloud_camera.WizardCameraActivity;
import com.norlenex.nubo.feature.setup.doorbell.DoorbellWizardActivity;
import com.norlenex.nubo.feature.wizardnubo.WizardNuboActivity;
import com.norlenex.nubo.start.SignIn;
import com.norlenex.nubo.start.Ui;
import com.norlenex.nubo.start.WithStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.troubleshoot.CameraTroubleshootDialog;

/**
 * A camera's setup and settings, as the home screen asks for them after the demo sign-in (the
 * settings that open the Wi-Fi screen: WifiListActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest extends WithStandIns {

    /**
     * The first demo camera, changed by each test before open() so that the camera SetupActivity
     * loads carries those properties.
     */
    private JsonObject camera;

    @Before
    public void firstCamera() {
        camera = demo.cameras.get(0);
    }

    @Test
    public void setupOfNuboCameraOpensItsWizardForTheCamera() throws Exception {
        camera.addProperty("troubleshootable", true);

        Intent wizard = openedBy(SetupActivity.MODE_SETUP);

        assertEquals(WizardNuboActivity.class.getName(), wizard.getComponent().getClassName());
        // The Nubo wizard's extras are read back through CameraTroubleshootDialog rather than by
        // key; the case must mark an existing camera and carry its id and zone.
        CameraTroubleshootDialog nuboCase = CameraTroubleshootDialog.fromIntent(wizard);
        assertTrue(nuboCase.isExistingCamera());
        assertEquals(camera.get("id").getAsLong(), nuboCase.getCameraId());
        assertEquals(camera.get("zoneId").getAsLong(), nuboCase.getZoneId());
    }

    @Test
    public void setupOfDoorbellOpensItsWizardForTheCamera() throws Exception {
        camera.addProperty("doorbell", true);

        Intent wizard = openedBy(SetupActivity.MODE_SETUP);

        assertEquals(DoorbellWizardActivity.class.getName(), wizard.getComponent().getClassName());
        // A missing extra yields the default -1, which then fails the comparison with the camera's
        // id.
        assertEquals(camera.get("id").getAsLong(), wizard.getLongExtra("CAMERA_ID", -1));
        assertEquals(camera.get("zoneId").getAsLong(), wizard.getLongExtra("ZONE_ID", -1));
    }

    @Test
    public void setupOfOtherCameraOpensAddCameraWizardInItsZone() throws Exception {
        // Here the wizard is awaited with Ui.waitForStartedActivity, and finishing is checked
        // afterwards rather than at once as in openedBy.
        Activity setup = open(SetupActivity.MODE_SETUP);

        Intent wizard = Ui.waitForStartedActivity();
        assertEquals(WizardCameraActivity.class.getName(), wizard.getComponent().getClassName());
        assertEquals(camera.get("zoneId").getAsLong(), wizard.getLongExtra("ZONE_ID", -1));
        assertTrue(setup.isFinishing());
    }

    @Test
    public void settingsOfCameraThatCannotManageWifiOpenNothing() throws Exception {
        camera.addProperty("canManageWifi", false);

        // Null means no activity had been started by the time SetupActivity was finishing.
        assertNull(openedBy(SetupActivity.MODE_SETTINGS));
    }

    /** Signs in and opens the first camera's setup or settings. */
    private Activity open(int mode) throws Exception {
        // The intent is built on the application context with the mode and the camera's id, after
        // SignIn.demoTap().
        SignIn.demoTap();
        return Ui.open(SetupActivity.createIntent(M2Application.getAppContext(), mode, camera.get("id").getAsLong()));
    }

    /** The screen that the setup or settings open at once, if any; they close. */
    private Intent openedBy(int mode) throws Exception {
        // getNextStartedActivity returns whichever intent was started by then, or null, without
        // waiting.
        assertTrue(open(mode).isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
