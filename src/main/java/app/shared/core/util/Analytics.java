package app.shared.core.util;

import android.app.Activity;
import android.content.Context;

import app.shared.core.common.logging.Logger2;

/**
 * Stand-in for the analytics service, which is not rebuilt here: each event is written to the log.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void send(Context context, String event) {
        Logger2.info(TAG, event);
    }

    /** Records that the screen showed a new step. */
    public static void track(Activity activity) {
        Logger2.info(TAG, "Screen " + activity.getClass().getSimpleName());
    }
}
