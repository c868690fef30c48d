package com.norlenex.nubo.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.norlenex.nubo.application.M2Application;
import com.zenvalin.mobile_sdk.doorbell.network.CameraService;
import com.zenvalin.mobile_sdk.nubo.network.api.ServiceClientImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import stubs.camera.CameraStandIn;
import stubs.camera.RtspCamera;
import stubs.cloud.CloudServer;
import stubs.cloud.CloudState;
import stubs.cloud.NuboRoutes;
import stubs.cloud.SdkRoutes;
import stubs.doorbell.DoorbellStandIn;
import stubs.nubo.NuboCameraStandIn;

/**
 * Starts the stand-ins on 127.0.0.1 and points the app's settings at them, and plays the phone's
 * part that Robolectric leaves out: Wi-Fi connected (its home network, with a Nubo camera's and a
 * doorbell's hotspots in range, {@link Phone}), the phone's location (with the app allowed to read it), and the app's
 * services bound as Android binds them.
 */
public final class StandIns {

    /** jupnp's setting: the network interfaces UPnP uses. */
    public static final String UPNP_INTERFACES_SETTING = "org.jupnp.network.useInterfaces";
    /** Where the phone is during a run (Rotterdam). */
    public static final double PHONE_LATITUDE = 51.9225;
    public static final double PHONE_LONGITUDE = 4.4792;
    /** The password of the phone's home Wi-Fi, which the Nubo camera and the doorbell also see. */
    public static final String HOME_PASSWORD = "home-password";

    public final CloudServer cloud;
    /** The camera on the LAN: UPnP and its local HTTP API. */
    public final CameraStandIn camera;
    /** The cameras' streams: RTSP, talk-back. */
    public final RtspCamera rtspCamera;
    /**
     * Its networks map receives the home Wi-Fi in start(), and its hotspotSsid is one of the two
     * hotspots the Phone is built with.
     */
    public final NuboCameraStandIn nubo;
    public final DoorbellStandIn doorbell;
    /**
     * Controllers of the services created in startPhone, kept so that stop() can destroy each one.
     */
    private final List<ServiceController<? extends Service>> _services = new ArrayList<>();
    /**
     * Set only by startPhone, which start() runs before returning; stop() calls stop on it.
     */
    private Phone _phone;

    private StandIns(CloudServer cloud, CameraStandIn camera, RtspCamera rtspCamera, NuboCameraStandIn nubo,
                     DoorbellStandIn doorbell) {
        this.cloud = cloud;
        this.camera = camera;
        this.rtspCamera = rtspCamera;
        this.nubo = nubo;
        this.doorbell = doorbell;
    }

    public static StandIns start() throws Exception {
        CloudServer cloud = new CloudServer().start();
        System.setProperty(M2Application.API_BASE_URL_SETTING, cloud.baseUrl());
        System.setProperty(UPNP_INTERFACES_SETTING, "lo");
        System.setProperty(ServiceClientImpl.DEVICE_ADDRESS_SETTING, "127.0.0.1");
        DoorbellStandIn doorbell = new DoorbellStandIn(cloud.baseUrl() + SdkRoutes.PNP_PATH).start();
        System.setProperty(CameraService.BASE_URL_SETTING, doorbell.baseUrl());
        StandIns standIns = new StandIns(cloud, new CameraStandIn(cloud.baseUrl() + SdkRoutes.PNP_PATH).start(),
                new RtspCamera().start(), new NuboCameraStandIn(cloud.baseUrl() + NuboRoutes.CONNECT_PATH).start(),
                doorbell);
        // Gives the Nubo camera and the doorbell the same home SSID and password that the Phone
        // uses for its Wi-Fi.
        standIns.nubo.networks.put(Phone.HOME_SSID, HOME_PASSWORD);
        standIns.doorbell.networks.put(Phone.HOME_SSID, HOME_PASSWORD);
        // Each demo camera gets the live MJPEG stream, so any camera the app opens plays from
        // rtspCamera.
        for (JsonObject camera : cloud.state.accountByEmail(CloudState.DEMO_EMAIL).cameras) {
            standIns.linkCamera(camera, "/live/mjpeg");
        }
        standIns.startPhone();
        return standIns;
    }

    /**
     * The cast of Class.forName's result to a Service class is unchecked.
     */
    @SuppressWarnings("unchecked")
    private void startPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's connectivity shadow is told that the Wi-Fi network type is connected and
        // available, with subtype 0.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // Fine location is granted before the fix is simulated, so that the app may read it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(PHONE_LATITUDE);
        location.setLongitude(PHONE_LONGITUDE);
        // Stamped with the current time so that the fix is as fresh as the run.
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // For each service that the app's manifest declares, builds and creates it, then registers
        // the binder its onBind returns, so a bindService call to that component is answered with
        // that binder.
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            ComponentName component = new ComponentName(app, info.name);
            ServiceController<? extends Service> service =
                    Robolectric.buildService((Class<? extends Service>) Class.forName(info.name)).create();
            shadowOf(app).setComponentNameAndServiceForBindService(component,
                    service.get().onBind(new Intent().setComponent(component)));
            _services.add(service);
        }
        _phone = new Phone(nubo.hotspotSsid, DoorbellStandIn.SSID);
    }

    /** Gives a cloud camera the camera stand-in's stream at path, with mu-law talk-back. */
    public void linkCamera(JsonObject cloudCamera, String path) {
        // Writes the stream settings into the cloud camera's JSON in place; JsonObject.add
        // replaces a property of the same name, so relinking a camera to another path overrides
        // the earlier link. For example, "/recording/h264" gives rtspHttp and rtspHttps URLs at
        // that path and the video codec h264.
        JsonObject urls = new JsonObject();
        for (String scheme : new String[]{"rtspHttp", "rtspHttps"}) {
            urls.addProperty(scheme, rtspCamera.url(scheme, path));
        }
        // Talk-back always goes to /talk over http and https, whatever the stream path.
        urls.addProperty("audioPushHttp", rtspCamera.url("http", "/talk"));
        urls.addProperty("audioPushHttps", rtspCamera.url("https", "/talk"));
        cloudCamera.add("streamUrls", urls);
        JsonObject push = new JsonObject();
        push.addProperty("codec", "g711PcmULaw");
        push.addProperty("type", "halfDuplex");
        cloudCamera.add("audioPushStream", push);
        JsonObject codecs = new JsonObject();
        codecs.addProperty("audio", "g711PcmULaw");
        // Only the path's ending picks the video codec: "/live/mjpeg", or any path not ending in
        // h264, is declared mjpeg.
        codecs.addProperty("video", path.endsWith("h264") ? "h264" : "mjpeg");
        cloudCamera.add("outputStreamCodecs", codecs);
    }

    /** The sound that the cameras' talk-back has brought so far (16-bit PCM). */
    public byte[] talkBack() {
        // Copies the buffer while holding its lock, so the bytes are taken in one piece with
        // respect to other code that locks the same object.
        synchronized (rtspCamera.talkBackPcm) {
            return rtspCamera.talkBackPcm.toByteArray();
        }
    }

    public void stop() {
        _services.forEach(ServiceController::destroy);
        _phone.stop();
        nubo.stop();
        doorbell.stop();
        camera.stop();
        // Only rtspCamera.stop() declares IOException here; it is rethrown unchecked so that
        // stop() declares none.
        try {
            rtspCamera.stop();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        cloud.stop();
        // Clearing the properties leaves none of this run's addresses for a later test in the same
        // JVM.
        System.clearProperty(M2Application.API_BASE_URL_SETTING);
        System.clearProperty(UPNP_INTERFACES_SETTING);
        System.clearProperty(ServiceClientImpl.DEVICE_ADDRESS_SETTING);
        System.clearProperty(CameraService.BASE_URL_SETTING);
    }
}
