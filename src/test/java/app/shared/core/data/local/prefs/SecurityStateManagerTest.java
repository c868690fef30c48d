/*
 * Turns on the app lock in the SecurityStateManager preferences and makes the device secure and
 * locked through the keyguard shadow. It then checks that the manager requires an unlock and is
 * not yet confirmed. Unlocking the keyguard must then reach the prompt's callback and mark the
 * manager confirmed.
 */
package app.shared.core.data.local.prefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;

import com.norlenex.nubo.application.M2Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowKeyguardManager;

import core.mobile.app.ui.unlock.UnlockCallback;

/** The app lock over the lock screen: the device is to be unlocked, and the prompt hears when it is. */
@RunWith(RobolectricTestRunner.class)
public class SecurityStateManagerTest {

    @Test
    public void unlockingDeviceOverLockScreenConfirms() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the setting is in place before the manager is fetched.
        app.getSharedPreferences(SecurityStateManager.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(SecurityStateManager.LOCK_ENABLED, true).commit();
        ShadowKeyguardManager keyguard = shadowOf(app.getSystemService(KeyguardManager.class));
        keyguard.setIsDeviceSecure(true);
        keyguard.setKeyguardLocked(true);
        SecurityStateManager manager = M2Application.getDataComponent().getSecurityStateManager();
        assertTrue(manager.isRequired());
        assertFalse(manager.isConfirmed());

        // A one-element array lets the anonymous callback set a flag that the test can read; only
        // onSuccess is overridden.
        boolean[] unlocked = {false};
        manager.showUnlockPrompt(Robolectric.buildActivity(Activity.class).get(), new UnlockCallback() {
            @Override
            public void onSuccess() {
                unlocked[0] = true;
            }
        });
        // Nothing runs between this call and the asserts, so the callback must be called while the
        // keyguard is being unlocked.
        keyguard.setKeyguardLocked(false);

        assertTrue(unlocked[0]);
        assertTrue(manager.isConfirmed());
    }
}
