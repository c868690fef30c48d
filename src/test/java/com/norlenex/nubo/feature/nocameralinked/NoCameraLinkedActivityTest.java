package com.norlenex.nubo.feature.nocameralinked;

import static org.junit.Assert.assertEquals;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.setup.zone.ZoneWizardActivity;
import com.norlenex.nubo.feature.zones.activity.ZonesDashboardActivity;
import com.norlenex.nubo.start.SignIn;
import com.norlenex.nubo.start.Ui;
import com.norlenex.nubo.start.WithStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An account without cameras: the demo sign-in opens the no-camera screen, which goes on to the zones. */
@RunWith(RobolectricTestRunner.class)
public class NoCameraLinkedActivityTest extends WithStandIns {

    @Before
    public void removeCameras() {
        demo.cameras.clear();
    }

    @Test
    public void goingOnOpensZones() throws Exception {
        assertEquals(ZonesDashboardActivity.class.getName(), goOnWithoutCamera());
    }

    @Test
    public void goingOnWithoutZonesOpensZoneWizard() throws Exception {
        demo.zones.clear();
        assertEquals(ZoneWizardActivity.class.getName(), goOnWithoutCamera());
    }

    /** Demo sign-in, then the no-camera screen's button: the name of the screen that opens. */
    private static String goOnWithoutCamera() throws Exception {
        NoCameraLinkedActivity screen = SignIn.demo();
        screen.findViewById(R.id.no_camera_continue_button).performClick();
        return Ui.waitForStartedActivity().getComponent().getClassName();
    }
}
