package com.norlenex.nubo.feature.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.wizardnubo.WizardNuboActivity;
import com.norlenex.nubo.start.StartProgram;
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

    private JsonObject camera;

    @Before
    public void firstCamera() {
        camera = demo.cameras.get(0);
    }

    @Test
    public void setupOfNuboCameraOpensItsWizardForTheCamera() throws Exception {
        camera.addProperty("troubleshootable", true);

        Intent wizard = open(SetupActivity.MODE_SETUP);

        assertEquals(WizardNuboActivity.class.getName(), wizard.getComponent().getClassName());
        CameraTroubleshootDialog nuboCase = CameraTroubleshootDialog.fromIntent(wizard);
        assertTrue(nuboCase.isExistingCamera());
        assertEquals(camera.get("id").getAsLong(), nuboCase.getCameraId());
        assertEquals(camera.get("zoneId").getAsLong(), nuboCase.getZoneId());
    }

    @Test
    public void settingsOfCameraThatCannotManageWifiOpenNothing() throws Exception {
        camera.addProperty("canManageWifi", false);

        assertNull(open(SetupActivity.MODE_SETTINGS));
    }

    /** Signs in, opens the first camera's setup or settings, and returns the screen it opens, if any. */
    private Intent open(int mode) throws Exception {
        StartProgram.launch().findViewById(com.norlenex.nubo.R.id.shake_to_demo_view).performClick();
        Ui.waitForStartedActivity();
        Activity setup = Ui.open(SetupActivity.createIntent(M2Application.getAppContext(), mode, camera.get("id").getAsLong()));
        assertTrue(setup.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
