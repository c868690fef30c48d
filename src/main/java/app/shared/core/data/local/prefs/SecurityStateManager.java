package app.shared.core.data.local.prefs;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import com.norlenex.nubo.application.M2Application;

import core.mobile.app.ui.unlock.UnlockCallback;

/**
 * The app lock. When the user has turned it on (a preference) and the device has a screen lock,
 * the account screens have the device credential confirmed before a change, and the app's screens
 * ask to unlock the device when shown over the lock screen. Whether the device is unlocked is the
 * system's to know (KeyguardManager); nothing else is kept here.
 */
public class SecurityStateManager {

    /** The request code of the credential confirmation; its result comes to onActivityResult. */
    public static final int REQUEST_UNLOCK = 2525;
    public static final String PREFERENCES = "security";
    public static final String LOCK_ENABLED = "lock_enabled";

    /** Whether the device has a screen lock (PIN, pattern or password) to confirm. */
    public boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && keyguard().isDeviceSecure();
    }

    /** Whether the user has turned the app lock on. */
    public boolean isEnabled() {
        return M2Application.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(LOCK_ENABLED, false);
    }

    public boolean isRequired() {
        return isEnabled() && isAvailable();
    }

    /** Whether the device is unlocked, so that the app's screens may be used. */
    public boolean isConfirmed() {
        return !keyguard().isKeyguardLocked();
    }

    public void requestConfirmation(Activity activity) {
        showUnlockPrompt(activity, new UnlockCallback());
    }

    /**
     * Asks for the device credential. Over the lock screen the device is unlocked, and the callback
     * hears how that went; otherwise the system's confirmation screen is started for
     * {@link #REQUEST_UNLOCK}, and its result comes to the activity's onActivityResult.
     */
    public void showUnlockPrompt(Activity activity, UnlockCallback callback) {
        KeyguardManager keyguard = keyguard();
        if (keyguard.isKeyguardLocked()) {
            keyguard.requestDismissKeyguard(activity, new KeyguardManager.KeyguardDismissCallback() {
                @Override
                public void onDismissSucceeded() {
                    callback.onSuccess();
                }

                @Override
                public void onDismissError() {
                    callback.onFailure();
                }

                @Override
                public void onDismissCancelled() {
                    callback.onFailure();
                }
            });
        } else {
            activity.startActivityForResult(keyguard.createConfirmDeviceCredentialIntent(null, null), REQUEST_UNLOCK);
        }
    }

    private static KeyguardManager keyguard() {
        return (KeyguardManager) M2Application.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
    }
}
