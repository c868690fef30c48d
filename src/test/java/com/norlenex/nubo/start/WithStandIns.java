package com.norlenex.nubo.start;

import org.junit.After;
import org.junit.Before;

import stubs.cloud.CloudState;

/** Base of the tests that run against the stand-ins: started before each test, stopped after it. */
public abstract class WithStandIns {

    protected StandIns standIns;
    /** The demo account on the cloud stand-in. */
    protected CloudState.Account demo;

    @Before
    public void startStandIns() throws Exception {
        standIns = StandIns.start();
        demo = standIns.cloud.state.accountByEmail(CloudState.DEMO_EMAIL);
    }

    @After
    public void stopStandIns() {
        standIns.stop();
    }
}
