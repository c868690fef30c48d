/*
 * Static wrappers over android.util.Log, one per level, each taking the caller's tag and message.
 * The warn and warning methods log at the same level. The error and exception methods that take a
 * throwable behave the same way.
 */
package app.shared.core.common.logging;

import android.util.Log;

/**
 * The app's log: each call goes to android.util.Log under the caller's tag.
 */
public final class Logger2 {

    /**
     * Private, so the class is used only through its static methods.
     */
    private Logger2() {
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    /**
     * The throwable's text also goes into the message itself, so "Failed" with an IOException
     * reads "Failed: java.io.IOException: ...", and the throwable is still passed on for its stack
     * trace.
     */
    public static void errorWithCause(String tag, String message, Throwable throwable) {
        Log.e(tag, message + ": " + throwable, throwable);
    }

    public static void exception(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
