package app.shared.core.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main (UI) thread, or off it.
 */
public final class MainThreadRunner {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private MainThreadRunner() {
    }

    /** Runs now when called on the main thread, else posts to it. */
    public static void run(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }

    /** Posts to the main thread, also when called on it: the work runs after the current one. */
    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    /** Runs on a background thread. */
    public static void runInBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }
}
