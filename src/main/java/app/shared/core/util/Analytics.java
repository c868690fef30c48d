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

    /** Whether a stream started playing, and how long it took. */
    public static void trackPlaybackStart(boolean successful, long durationMs) {
        Logger2.info(TAG, "Playback start " + (successful ? "succeeded" : "failed") + " after " + durationMs + " ms");
    }

    /** Records that the screen showed a new step. */
    public static void track(Activity activity) {
        Logger2.info(TAG, "Screen " + activity.getClass().getSimpleName());
    }

    /** The outcome of a set-up wizard: success, or the failure's message. */
    public static void logWizardResult(boolean success, String message) {
        Logger2.info(TAG, "Wizard " + (success ? "succeeded" : "failed: " + message));
    }
}
