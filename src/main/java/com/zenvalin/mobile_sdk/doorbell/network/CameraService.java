package com.zenvalin.mobile_sdk.doorbell.network;

import com.zenvalin.mobile_sdk.doorbell.model.DoorbellNetworkInterface;
import com.zenvalin.mobile_sdk.doorbell.model.DoorbellVisibleWifi;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiNetwork;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface CameraService {

    /**
     * Interface fields are implicitly static and final; this is a fixed plain-HTTP host on port
     * 80.
     */
    String BASE_URL = "http://192.168.3.10:80";

    /**
     * The setting (a system property) that points the doorbell's address elsewhere, e.g. at a
     * stand-in on this machine; {@link #BASE_URL} when it is not set.
     */
    String BASE_URL_SETTING = "nubo.doorbell.baseUrl";

    Single<List<DoorbellVisibleWifi>> scanAvailableNetworks();

    Single<List<DoorbellNetworkInterface>> getNetworkInterfaces();

    Completable setNetworkInterfaces(WifiNetwork network);

    Single<String> getConnectedWifi();

}
