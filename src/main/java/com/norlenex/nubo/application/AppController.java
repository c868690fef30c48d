package com.norlenex.nubo.application;

import app.shared.core.threading.MainThreadRunner;

/**
 * Runs the app-wide actions that a screen asks for, such as going back to the start after the
 * account's e-mail address or password changed.
 */
public class AppController {

    /**
     * Whether the account screens skip the device unlock and ask for the password instead. This app
     * never skips it: the unlock runs whenever the app lock is on.
     */
    public boolean isUnlockBypassed() {
        return false;
    }

    /** Runs the action on the main thread. */
    public void runAction(Runnable action) {
        MainThreadRunner.run(action);
    }
}
