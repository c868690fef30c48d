/*
 * Talks to a camera's local HTTP interface through CameraClient, authenticating with a fixed
 * default username and password sent as Basic authorization. checkCameraCredentials probes the
 * device-type endpoint to confirm those credentials are accepted. setPnpSettings sends the camera
 * a settings URL split into parts, along with its id, key and a random retry time. Both methods
 * run the request synchronously with execute() when called, not on subscription, so they block the
 * calling thread and the returned Completable only reports an outcome that is already known.
 */
package com.zenvalin.mobile_sdk.wizard;

import com.zenvalin.mobile_sdk.api.camera.CameraClient;
import com.zenvalin.mobile_sdk.api.camera.CameraClientImpl;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;

import io.reactivex.Completable;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Response;

@SuppressWarnings("WeakerAccess")
public class CameraConfigurationManager {
    private static final String DEFAULT_CAMERA_USERNAME = "admin";
    private static final String DEFAULT_CAMERA_PASSWORD = "12345";

    private final CameraClient _cameraClient;

    /**
     * The base URL and credentials are fixed at construction, and every later request reuses this
     * client.
     */
    public CameraConfigurationManager(String cameraIp, int cameraPort) {
        _cameraClient = new CameraClientImpl(getCameraUrl(cameraIp, cameraPort),
                NetworkUtils.getBasicAuthorization(DEFAULT_CAMERA_USERNAME + ":" + DEFAULT_CAMERA_PASSWORD),
                null);
    }

    private String getCameraUrl(final String cameraIp, final int cameraPort) {
        String cameraUrlPattern = cameraIp.startsWith("http") ? "%s:%d/" : "http://%s:%d/";
        return String.format(Locale.US, cameraUrlPattern, cameraIp, cameraPort);
    }

    /**
     * Maps the scheme, ignoring case, to the camera's mode number: 0 for http and 1 for https. Any
     * other scheme throws, which setPnpSettings turns into error code 2.
     */
    private int getHttpMode(URL pnpSettingUrl) {
        int httpMode;
        String protocol = pnpSettingUrl.getProtocol();
        if (protocol.equalsIgnoreCase("http")) {
            httpMode = 0;
        } else if (protocol.equalsIgnoreCase("https")) {
            httpMode = 1;
        } else {
            throw new IllegalArgumentException("Protocol is invalid: " + protocol);
        }

        return httpMode;
    }

    private int getRetryTime() {
        // Math.random() lies in [0,1), so the result ranges from 5000 to 14999 inclusive.
        return (int) (Math.random() * (10000)) + 5000;
    }

    public Completable checkCameraCredentials() {
        Response<ResponseBody> deviceTypeResponse;

        try {
            // Failing to reach the camera at all yields error code 13 with the exception message.
            deviceTypeResponse = _cameraClient.getService().getDeviceType().execute();
        } catch (IOException e) {
            return Completable.error(
                    MobileSdkErrorFactory.getErrorByCode(13, e.getMessage()));
        }

        // Only exactly 200 counts as success. 401 (unauthorized) maps to error code 12, and any
        // other status is passed through as the error code, so 500 gives error 500.
        if (deviceTypeResponse.code() == 200) {
            return Completable.complete();
        } else if (deviceTypeResponse.code() == 401) {
            return Completable.error(
                    MobileSdkErrorFactory.getErrorByCode(
                            MobileSdkError.MobileSdkErrorVersion.VERSION_1.value(),
                            12,
                            MobileSdkError.MobileSdkModule.CLOUDCAM.value(),
                            MobileSdkError.ApiCode.CGI_DEVICE_TYPE.value(),
                            deviceTypeResponse.message()
                    ));
        } else {
            return Completable.error(
                    MobileSdkErrorFactory.getErrorByCode(
                            MobileSdkError.MobileSdkErrorVersion.VERSION_1.value(),
                            deviceTypeResponse.code(),
                            MobileSdkError.MobileSdkModule.CLOUDCAM.value(),
                            MobileSdkError.ApiCode.CGI_DEVICE_TYPE.value(),
                            deviceTypeResponse.message()
                    ));
        }
    }

    /**
     * Bad URL syntax or a scheme other than http/https yields code 2 before any network call.
     * A URL with no explicit port gives the camera its scheme's default port. Transport failures
     * and non-200 replies yield code 13.
     */
    public Completable setPnpSettings(long cameraId, String pnpSettingUrl, String cameraKey) {
        URL pnpUrl;
        int httpMode;

        try {
            pnpUrl = new URL(pnpSettingUrl);
        } catch (MalformedURLException e) {
            return Completable.error(
                    MobileSdkErrorFactory.getErrorByCode(
                            2,
                            "URL is invalid: " + pnpSettingUrl));
        }

        try {
            httpMode = getHttpMode(pnpUrl);
        } catch (IllegalArgumentException e) {
            return Completable.error(
                    MobileSdkErrorFactory.getErrorByCode(
                            2,
                            e.getMessage()));
        }

        Response<ResponseBody> pnpSettingsResponse;

        try {
            pnpSettingsResponse = _cameraClient.getService()
                    .setPnpSettings(
                            pnpUrl.getPath(),
                            pnpUrl.getHost(),
                            pnpUrl.getPort() == -1 ? pnpUrl.getDefaultPort() : pnpUrl.getPort(),
                            httpMode,
                            cameraId,
                            cameraKey,
                            getRetryTime())
                    .execute();
        } catch (IOException e) {
            return Completable.error(
                    MobileSdkErrorFactory.getErrorByCode(13, e.getMessage()));
        }

        // Any status other than 200, including redirects, gives error 13 with the response
        // message.
        return pnpSettingsResponse.code() == 200 ?
                Completable.complete() :
                Completable.error(
                        MobileSdkErrorFactory.getErrorByCode(13, pnpSettingsResponse.message()));
    }
}
