package com.zenvalin.mobile_sdk.media_client.util.concurrent;

import com.zenvalin.mobile_sdk.camera_core.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class implements a mutual locking controller, to implement
 * re-occuring tasks that can't run at the same time.
 * E.g. Evaluating if a runnable can be run, wait, execute and repeat.
 *
 * @param <E> The throwable execution runnables can throw.
 */
public class RepeatController<E extends Throwable> {

    private static final String LOG_TAG = "RepeatController";
    private AtomicInteger _semaphore;

    /**
     * Create a new repeat controller.
     */
    public RepeatController() {
        // 1 means control is free and 0 means it is taken.
        _semaphore = new AtomicInteger(1);
    }

    /**
     * Acquires control.
     *
     * @return Returns true if control has been acquired.
     */
    public boolean acquire() {
        // Never blocks: if another caller holds control, this returns false at once.
        return _semaphore.compareAndSet(1, 0);
    }

    /**
     * Executes a repeating runnable according to a certain condition.
     *
     * @param runnable  The runnable to be executed.
     * @param condition The condition controlling execution, evaluated in each loop.
     * @throws E The execution throwable.
     */
    public void execute(Repeatable<E> runnable, Condition condition) throws E {
        ConditionalRepeater<E> repeat = new ConditionalRepeater<E>(this, condition, runnable);
        repeat.run();
    }

    /**
     * Releases control.
     */
    public synchronized void release() {
        // A release when control was not held is logged, and the value is forced back to 1 so
        // later acquires can still succeed.
        if (!_semaphore.compareAndSet(0, 1)) {
            Log.e(LOG_TAG, "Somehow found not 0 at end of worker thread. Current value: " + _semaphore.get());
            _semaphore.set(1);
        }
        // Wakes every caller blocked in waitFor so each one checks its condition and tries to
        // acquire again.
        notifyAll();
    }

    /**
     * Puts the thread to wait until a release will occur, for at most two seconds.
     */
    public synchronized void waitFor() {
        try {
            // The time limit bounds the wait when no release arrives, for example when the release
            // happened just before this wait began. An interrupt only ends the wait early.
            wait(2000);
        } catch (InterruptedException e) {
        }
    }
}
