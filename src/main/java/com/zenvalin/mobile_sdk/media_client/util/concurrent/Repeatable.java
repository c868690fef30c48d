package com.zenvalin.mobile_sdk.media_client.util.concurrent;

/**
 * An interface for repeatable tasks, that can be controlled repeatedly.
 */
public interface Repeatable<E extends Throwable> {

    /**
     * Executes the runnable section of a repeater task which can throw an exception.
     *
     * @throws E The throwable exception.
     */
    void run() throws E;
}
