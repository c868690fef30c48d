package com.norlenex.nubo.start;

import com.norlenex.nubo.application.M2Application;

import stubs.cloud.CloudServer;

/**
 * Starts the stand-ins on 127.0.0.1 and points the app's settings at them.
 */
public final class StandIns {

    public final CloudServer cloud;

    private StandIns(CloudServer cloud) {
        this.cloud = cloud;
    }

    public static StandIns start() throws Exception {
        CloudServer cloud = new CloudServer().start();
        System.setProperty(M2Application.API_BASE_URL_SETTING, cloud.baseUrl());
        return new StandIns(cloud);
    }

    public void stop() {
        cloud.stop();
        System.clearProperty(M2Application.API_BASE_URL_SETTING);
    }
}
