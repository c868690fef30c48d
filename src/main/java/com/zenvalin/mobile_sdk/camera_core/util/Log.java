/*
 * No-op logging facade: every method discards its tag, message and throwable, and isLoggingEnabled
 * always returns false, so the logging calls in the connectivity classes produce no output.
 */
package com.zenvalin.mobile_sdk.camera_core.util;

public class Log {
    public static void d(String tag, String message) {
    }

    public static void e(String tag, String message) {
    }

    public static void e(String tag, String message, Throwable throwable) {
    }

    public static void i(String tag, String message) {
    }

    public static boolean isLoggingEnabled() {
        return false;
    }

    public static void v(String tag, String message) {
    }

    public static void w(String tag, String message) {
    }

    public static void w(String tag, String message, Throwable throwable) {
    }
}
