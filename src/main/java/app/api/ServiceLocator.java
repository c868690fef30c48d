/*
 * Single access point for the remote API clients, the settings cache, and the server base URL and
 * API path. Callers depend on this interface rather than on how the clients are built. Besides the
 * getters, cancelAllRequests lets callers abort in-flight network calls across whatever clients an
 * implementation tracks.
 */
package app.api;

import app.mobile.sdk.core.remote.api.config.ConfigApi;
import app.mobile.sdk.core.remote.api.device.DeviceApi;
import app.mobile.sdk.core.remote.api.notification.NotificationApi;
import app.mobile.sdk.core.remote.api.repository.CameraRepository;
import app.mobile.sdk.core.remote.api.settings.SettingsCache;

public interface ServiceLocator {
    DeviceApi getDeviceApi();
    app.mobile.sdk.core.remote.api.auth.AuthApi getAuthApi();
    app.mobile.sdk.core.remote.api.camera.CameraApi getCameraApi();
    app.mobile.sdk.core.remote.api.alarm.AlarmApi getAlarmApi();
    app.mobile.sdk.core.remote.api.status.StatusApi getStatusApi();
    CameraRepository getCameraRepository();
    app.mobile.sdk.core.remote.api.video.VideoApi getVideoApi();
    app.mobile.sdk.core.remote.api.stream.StreamApi getStreamApi();
    app.mobile.sdk.core.remote.api.photo.PhotoApi getPhotoApi();
    app.mobile.sdk.core.remote.api.deviceinfo.DeviceInfoApi getDeviceInfoApi();
    String getApiPath();
    app.mobile.sdk.core.remote.api.recording.RecordingApi getRecordingApi();
    app.mobile.sdk.core.remote.api.profile.ProfileApi getProfileApi();
    app.mobile.sdk.core.remote.api.location.LocationApi getLocationApi();
    SettingsCache getSettingsCache();
    String getBaseUrl();
    app.mobile.sdk.core.remote.api.event.EventApi getEventApi();
    ConfigApi getConfigApi();
    NotificationApi getNotificationApi();
    app.mobile.sdk.core.remote.api.wifi.WifiApi getWifiApi();
    /**
     * Each implementation chooses which HTTP clients this covers; in ServiceLocatorImpl only the
     * app and device clients are covered, so calls made through its short-timeout client are not
     * cancelled.
     */
    void cancelAllRequests();
}
