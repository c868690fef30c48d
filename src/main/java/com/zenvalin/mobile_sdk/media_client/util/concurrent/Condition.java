package com.zenvalin.mobile_sdk.media_client.util.concurrent;

/**
 * Interface to evaluate a condition.
 */
public interface Condition {

    /**
     * Evaluates a condition.
     *
     * @return Returns true if the condition is evaluated as true.
     */
    boolean evaluate();
}
