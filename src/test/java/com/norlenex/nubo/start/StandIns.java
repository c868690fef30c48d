package com.norlenex.nubo.start;

import com.google.gson.JsonObject;
import static org.junit.Assert.assertTrue;

import com.norlenex.nubo.application.M2Application;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.camera.RtspCamera;
import stubs.cloud.CloudServer;
import stubs.cloud.CloudState;

/**
 * Starts the stand-ins on 127.0.0.1 and points the app's settings at them.
 */
public final class StandIns {

    public final CloudServer cloud;
    public final RtspCamera camera;

    private StandIns(CloudServer cloud, RtspCamera camera) {
        this.cloud = cloud;
        this.camera = camera;
    }

    public static StandIns start() throws Exception {
        CloudServer cloud = new CloudServer().start();
        StandIns standIns = new StandIns(cloud, new RtspCamera().start());
        for (JsonObject camera : cloud.state.accountByEmail(CloudState.DEMO_EMAIL).cameras) {
            standIns.linkCamera(camera, "/live/mjpeg");
        }
        System.setProperty(M2Application.API_BASE_URL_SETTING, cloud.baseUrl());
        return standIns;
    }

    /** Gives a cloud camera the camera stand-in's stream at path, with mu-law talk-back. */
    public void linkCamera(JsonObject cloudCamera, String path) {
        JsonObject urls = new JsonObject();
        for (String scheme : new String[]{"rtspHttp", "rtspHttps"}) {
            urls.addProperty(scheme, camera.url(scheme, path));
        }
        urls.addProperty("audioPushHttp", camera.url("http", "/talk"));
        urls.addProperty("audioPushHttps", camera.url("https", "/talk"));
        cloudCamera.add("streamUrls", urls);
        JsonObject push = new JsonObject();
        push.addProperty("codec", "g711PcmULaw");
        push.addProperty("type", "halfDuplex");
        cloudCamera.add("audioPushStream", push);
        JsonObject codecs = new JsonObject();
        codecs.addProperty("audio", "g711PcmULaw");
        codecs.addProperty("video", path.endsWith("h264") ? "h264" : "mjpeg");
        cloudCamera.add("outputStreamCodecs", codecs);
    }

    /** Waits up to 10 s for the condition, running the main looper (and its clock) meanwhile. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    public void stop() throws Exception {
        cloud.stop();
        camera.stop();
        System.clearProperty(M2Application.API_BASE_URL_SETTING);
    }
}
