package com.zenvalin.mobile_sdk.media_client.util.concurrent;

/**
 * A conditional repeater.
 * <p>
 * This can be seen as an adapter between a Condition, a Repeatable, and a
 * RepeatController. While the condition evaluates to true, the runnable is
 * executed in a sequential manner.
 */
public class ConditionalRepeater<E extends Throwable> {

    private RepeatController<E> _controller;
    private Condition _condition;
    private Repeatable<E> _runnable;

    /**
     * Creates a new ConditionalRepeater object.
     *
     * @param controller The repeat controller.
     * @param condition  The condition.
     * @param runnable   The runnable.
     */
    public ConditionalRepeater(RepeatController<E> controller, Condition condition, Repeatable<E> runnable) {
        _controller = controller;
        _condition = condition;
        _runnable = runnable;
    }

    /**
     * Runs the runnable repeatedly while the condition holds.
     */
    public void run() throws E {
        // The condition is checked again before every attempt, so a false result ends the loop
        // even while another caller holds control.
        while (_condition.evaluate()) {
            // Only one caller runs the task at a time; the others wait up to two seconds for a
            // release, then check the condition again.
            if (_controller.acquire()) {
                try {
                    _runnable.run();
                } finally {
                    // Releasing in finally frees control even when the task throws; the throwable
                    // then ends this loop.
                    _controller.release();
                }
            } else {
                _controller.waitFor();
            }
        }
    }
}
