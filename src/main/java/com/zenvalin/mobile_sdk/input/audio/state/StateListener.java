/*
 * Callback that receives a stream's new State value when it changes.
 */
package com.zenvalin.mobile_sdk.input.audio.state;

public interface StateListener {
    void onStateChange(int state);
}
