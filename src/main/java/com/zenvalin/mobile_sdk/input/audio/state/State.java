/*
 * Source-retained int constants for the three stream states, used to mark int state values.
 */
package com.zenvalin.mobile_sdk.input.audio.state;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface State {
    int RUNNING = 0;
    int STOPPED = 1;
    int ERROR = 2;
}
