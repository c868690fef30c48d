/*
 * Builds each remote API client once, inside create, and then hands them out through plain
 * getters. create makes three OkHttp clients for the same base URL: a long-timeout User client, a
 * long-timeout Device client and a short-timeout User client. It wraps each in its own Retrofit
 * instance and lets initServices assign one implementation per field on the new locator. No shown
 * code reassigns a field after create returns, so every getter returns the same instance for the
 * locator's lifetime. cancelAllRequests walks the client list captured at construction.
 */
package app.api;

import app.mobile.sdk.core.remote.api.config.ConfigApi;
import app.mobile.sdk.core.remote.api.config.ConfigRetrofitApi;
import app.mobile.sdk.core.remote.api.device.DeviceApi;
import app.mobile.sdk.core.remote.api.event.EventRetrofitApi;
import app.mobile.sdk.core.remote.api.factory.builder.RetrofitFactory;
import app.mobile.sdk.core.remote.api.factory.client.RetrofitClientFactory;
import app.mobile.sdk.core.remote.api.factory.header.ApiType;
import app.mobile.sdk.core.remote.api.notification.NotificationApi;
import app.mobile.sdk.core.remote.api.notification.NotificationRetrofitApi;
import app.mobile.sdk.core.remote.api.repository.CameraRepository;
import app.mobile.sdk.core.remote.api.settings.SettingsCache;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class ServiceLocatorImpl implements ServiceLocator {

    /**
     * Timeout handed to RetrofitClientFactory.createClient for the app and device clients; 60000
     * ms is one minute.
     */
    private static final long LONG_TIMEOUT_MS = 60000;
    /**
     * Timeout for the ping client only; 10000 ms is ten seconds, so the DeviceInfoApi built on it
     * gets the shorter value.
     */
    private static final long SHORT_TIMEOUT_MS = 10000;
    public static final long RETRY_COUNT = 3L;
    public static final long RETRY_DELAY_MS = 3000L;

    /**
     * Match fields to getters by declared type, not by identifier: for example getCameraApi
     * returns userApi, getStatusApi returns photoApi and getVideoApi returns cameraApi.
     */
    private DeviceApi deviceApi;
    private app.mobile.sdk.core.remote.api.auth.AuthApi authApi;
    private app.mobile.sdk.core.remote.api.camera.CameraApi userApi;
    private app.mobile.sdk.core.remote.api.alarm.AlarmApi locationApi;
    private app.mobile.sdk.core.remote.api.status.StatusApi photoApi;
    private CameraRepository sessionApi;
    private app.mobile.sdk.core.remote.api.video.VideoApi cameraApi;
    private app.mobile.sdk.core.remote.api.stream.StreamApi pushApi;
    private app.mobile.sdk.core.remote.api.photo.PhotoApi deviceInfoApi;
    private app.mobile.sdk.core.remote.api.deviceinfo.DeviceInfoApi statusApi;
    private app.mobile.sdk.core.remote.api.recording.RecordingApi alarmApi;
    private String baseUrl;
    private String apiPath;
    /**
     * Set once in the constructor and walked by cancelAllRequests; create puts only the app and
     * device clients in it, never the ping client.
     */
    private List<OkHttpClient> clients;
    private SettingsCache settingsCache;
    private app.mobile.sdk.core.remote.api.profile.ProfileApi profileApi;
    private app.mobile.sdk.core.remote.api.location.LocationApi streamApi;
    private ConfigApi recordingApi;
    private app.mobile.sdk.core.remote.api.event.EventApi eventApi;
    private NotificationApi notificationApi;
    private app.mobile.sdk.core.remote.api.wifi.WifiApi wifiApi;

    /**
     * Private so that instances come only from create, which fills the API fields right after this
     * runs; until initServices returns, every API field is null.
     */
    private ServiceLocatorImpl(String baseUrl, String apiPath, List<OkHttpClient> list) {
        this.baseUrl = baseUrl;
        this.apiPath = apiPath;
        this.clients = list;
    }

    /**
     * Only DeviceApi is built on retrofitInternal (the Device client) and only DeviceInfoApi on
     * retrofitPing (the short-timeout client). Every other API uses retrofitClient. The
     * SettingsCache is a fresh instance per locator.
     */
    private static void initServices(Retrofit retrofitClient,
                                     Retrofit retrofitInternal,
                                     Retrofit retrofitPing,
                                     ServiceLocatorImpl sl) {
        sl.deviceApi = new app.mobile.sdk.core.remote.api.device.DeviceRetrofitApi(retrofitInternal);
        sl.authApi = new app.mobile.sdk.core.remote.api.auth.AuthRetrofitApi(retrofitClient);
        sl.userApi = new app.mobile.sdk.core.remote.api.camera.CameraRetrofitApi(retrofitClient);
        sl.notificationApi = new NotificationRetrofitApi(retrofitClient);
        sl.locationApi = new app.mobile.sdk.core.remote.api.alarm.AlarmRetrofitApi(retrofitClient);
        // The one service on the short-timeout client, which is also the client left out of the
        // cancellation list.
        sl.statusApi = new app.mobile.sdk.core.remote.api.deviceinfo.DeviceInfoRetrofitApi(retrofitPing);
        sl.sessionApi = new app.mobile.sdk.core.remote.api.repository.SessionRetrofitApi(retrofitClient);
        sl.cameraApi = new app.mobile.sdk.core.remote.api.video.VideoRetrofitApi(retrofitClient);
        sl.photoApi = new app.mobile.sdk.core.remote.api.status.StatusRetrofitApi(retrofitClient);
        sl.streamApi = new app.mobile.sdk.core.remote.api.location.LocationRetrofitApi(retrofitClient);
        sl.profileApi = new app.mobile.sdk.core.remote.api.profile.ProfileRetrofitApi(retrofitClient);
        sl.recordingApi = new ConfigRetrofitApi(retrofitClient);
        sl.deviceInfoApi = new app.mobile.sdk.core.remote.api.photo.PhotoRetrofitApi(retrofitClient);
        sl.pushApi = new app.mobile.sdk.core.remote.api.stream.StreamRetrofitApi(retrofitClient);
        sl.alarmApi = new app.mobile.sdk.core.remote.api.recording.RecordingRetrofitApi(retrofitClient);
        sl.eventApi = new EventRetrofitApi(retrofitClient);
        sl.wifiApi = new app.mobile.sdk.core.remote.api.wifi.WifiRetrofitApi(retrofitClient);
        sl.settingsCache = new SettingsCache();
    }

    /**
     * Steps must run in this order: clients, then one Retrofit per client on the same baseUrl,
     * then the locator, then initServices. Returning before initServices would hand out a locator
     * whose getters all return null. apiPath is only stored and returned by getApiPath.
     */
    public static ServiceLocator create(String baseUrl, String apiPath) {
        OkHttpClient clientApp = RetrofitClientFactory.createClient(baseUrl, ApiType.User, LONG_TIMEOUT_MS, isDebug());
        OkHttpClient clientDevice = RetrofitClientFactory.createClient(baseUrl, ApiType.Device, LONG_TIMEOUT_MS, isDebug());
        // Same ApiType as clientApp; it differs only in the ten-second timeout.
        OkHttpClient clientPing = RetrofitClientFactory.createClient(baseUrl, ApiType.User, SHORT_TIMEOUT_MS, isDebug());

        Retrofit retrofitClientApp = RetrofitFactory.create(baseUrl, clientApp);
        Retrofit retrofitClientDevice = RetrofitFactory.create(baseUrl, clientDevice);
        Retrofit retrofitPing = RetrofitFactory.create(baseUrl, clientPing);

        // Only the app and device clients are tracked for cancellation
        List<OkHttpClient> clients = new ArrayList<>();
        clients.add(clientApp);
        clients.add(clientDevice);

        ServiceLocatorImpl sl = new ServiceLocatorImpl(baseUrl, apiPath, clients);

        // Argument order maps onto initServices parameters: the app Retrofit becomes
        // retrofitClient, the device Retrofit becomes retrofitInternal and the ping Retrofit stays
        // retrofitPing.
        initServices(retrofitClientApp, retrofitClientDevice, retrofitPing, sl);

        return sl;
    }

    @Override
    public void cancelAllRequests() {
        // Calls dispatcher().cancelAll() on each tracked client in list order, on the calling thread.
        Flowable
                .fromIterable(clients)
                .forEach(client -> client.dispatcher().cancelAll());
    }

    /**
     * Getters return the stored field directly, with no null check and no lazy creation.
     */
    @Override
    public app.mobile.sdk.core.remote.api.auth.AuthApi getAuthApi() {
        return authApi;
    }

    @Override
    public SettingsCache getSettingsCache() {
        return settingsCache;
    }

    @Override
    public NotificationApi getNotificationApi() {
        return notificationApi;
    }

    @Override
    public app.mobile.sdk.core.remote.api.wifi.WifiApi getWifiApi() {
        return wifiApi;
    }

    @Override
    public app.mobile.sdk.core.remote.api.stream.StreamApi getStreamApi() {
        return pushApi;
    }

    @Override
    public app.mobile.sdk.core.remote.api.photo.PhotoApi getPhotoApi() {
        return deviceInfoApi;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public CameraRepository getCameraRepository() {
        return sessionApi;
    }

    @Override
    public String getApiPath() {
        return apiPath;
    }

    @Override
    public ConfigApi getConfigApi() {
        return recordingApi;
    }

    @Override
    public app.mobile.sdk.core.remote.api.profile.ProfileApi getProfileApi() {
        return profileApi;
    }

    @Override
    public app.mobile.sdk.core.remote.api.event.EventApi getEventApi() {
        return eventApi;
    }

    @Override
    public app.mobile.sdk.core.remote.api.deviceinfo.DeviceInfoApi getDeviceInfoApi() {
        return statusApi;
    }

    @Override
    public DeviceApi getDeviceApi() {
        return deviceApi;
    }

    @Override
    public app.mobile.sdk.core.remote.api.camera.CameraApi getCameraApi() {
        return userApi;
    }

    @Override
    public app.mobile.sdk.core.remote.api.status.StatusApi getStatusApi() {
        return photoApi;
    }

    @Override
    public app.mobile.sdk.core.remote.api.location.LocationApi getLocationApi() {
        return streamApi;
    }

    @Override
    public app.mobile.sdk.core.remote.api.alarm.AlarmApi getAlarmApi() {
        return locationApi;
    }

    @Override
    public app.mobile.sdk.core.remote.api.recording.RecordingApi getRecordingApi() {
        return alarmApi;
    }

    @Override
    public app.mobile.sdk.core.remote.api.video.VideoApi getVideoApi() {
        return cameraApi;
    }

    /**
     * Hard-wired to false, so create passes the same non-debug flag to all three createClient
     * calls.
     */
    private static boolean isDebug(){
        return false;
    }
}
