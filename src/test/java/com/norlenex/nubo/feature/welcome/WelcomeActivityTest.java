/*
 * Checks the welcome screen's initial views and its press-back-twice exit. The first back press
 * shows a toast. After three seconds of looper time, a second press only starts the window again.
 * A third press within the window calls System.exit, which a temporary SecurityManager turns into
 * an exception whose message carries the status.
 */
package com.norlenex.nubo.feature.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void launcherOpensWelcomeScreen() throws Exception {
        Activity activity = StartProgram.launch();

        assertTrue(activity instanceof WelcomeActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shake_to_demo_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_no_account).getVisibility());
        // At launch the logo is invisible and its text is empty.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.eagle_eye_logo).getVisibility());
        assertEquals("", ((TextView) activity.findViewById(R.id.logo_text_view)).getText().toString());
    }

    @Test
    @SuppressWarnings("removal")
    public void backTwiceWithinThreeSecondsExits() throws Exception {
        WelcomeActivity activity = (WelcomeActivity) StartProgram.launch();

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.PressAgainToExit), ShadowToast.getTextOfLatestToast());
        // Idling exactly three seconds lets the window lapse, so the next press counts as a first
        // press and leaves the activity running.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        SecurityManager previous = System.getSecurityManager();
        // checkExit throws so that System.exit(0) cannot end the test JVM. The empty
        // checkPermission allows every other check, including the later restore of the previous
        // manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            // This press comes within three seconds of the last one, so the expected exit status
            // is 0. If no exception is thrown, the isFinishing assertion below still has to pass.
            activity.onBackPressed();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restoring in finally keeps the manager from leaking into later tests.
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
    }
}
