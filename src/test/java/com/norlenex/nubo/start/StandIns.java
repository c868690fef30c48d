package com.norlenex.nubo.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norlenex.nubo.application.M2Application;
import com.zenvalin.mobile_sdk.doorbell.network.CameraService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import stubs.camera.CameraStandIn;
import stubs.cloud.CloudServer;
import stubs.cloud.SdkRoutes;
import stubs.doorbell.DoorbellStandIn;

/**
 * Starts the stand-ins on 127.0.0.1 and points the app's settings at them, and plays the phone's
 * part that Robolectric leaves out: Wi-Fi connected (its home network, with a doorbell's hotspot in
 * range, {@link Phone}), the app allowed to read the location, and the app's services bound as
 * Android binds them.
 */
public final class StandIns {

    /** jupnp's setting: the network interfaces UPnP uses. */
    public static final String UPNP_INTERFACES_SETTING = "org.jupnp.network.useInterfaces";
    /** The password of the phone's home Wi-Fi, which the doorbell also sees. */
    public static final String HOME_PASSWORD = "home-password";

    public final CloudServer cloud;
    public final CameraStandIn camera;
    public final DoorbellStandIn doorbell;
    private Phone _phone;
    private final List<ServiceController<? extends Service>> _services = new ArrayList<>();

    private StandIns(CloudServer cloud, CameraStandIn camera, DoorbellStandIn doorbell) {
        this.cloud = cloud;
        this.camera = camera;
        this.doorbell = doorbell;
    }

    public static StandIns start() throws Exception {
        CloudServer cloud = new CloudServer().start();
        System.setProperty(M2Application.API_BASE_URL_SETTING, cloud.baseUrl());
        System.setProperty(UPNP_INTERFACES_SETTING, "lo");
        DoorbellStandIn doorbell = new DoorbellStandIn(cloud.baseUrl() + SdkRoutes.PNP_PATH).start();
        System.setProperty(CameraService.BASE_URL_SETTING, doorbell.baseUrl());
        StandIns standIns = new StandIns(cloud, new CameraStandIn(cloud.baseUrl() + SdkRoutes.PNP_PATH).start(), doorbell);
        standIns.doorbell.networks.put(Phone.HOME_SSID, HOME_PASSWORD);
        standIns.startPhone();
        return standIns;
    }

    @SuppressWarnings("unchecked")
    private void startPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            ComponentName component = new ComponentName(app, info.name);
            ServiceController<? extends Service> service =
                    Robolectric.buildService((Class<? extends Service>) Class.forName(info.name)).create();
            shadowOf(app).setComponentNameAndServiceForBindService(component,
                    service.get().onBind(new Intent().setComponent(component)));
            _services.add(service);
        }
        _phone = new Phone(DoorbellStandIn.SSID);
    }

    public void stop() {
        _services.forEach(ServiceController::destroy);
        _phone.stop();
        camera.stop();
        doorbell.stop();
        cloud.stop();
        System.clearProperty(CameraService.BASE_URL_SETTING);
        System.clearProperty(M2Application.API_BASE_URL_SETTING);
        System.clearProperty(UPNP_INTERFACES_SETTING);
    }
}
