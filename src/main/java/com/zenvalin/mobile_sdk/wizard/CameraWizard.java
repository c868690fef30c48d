/*
 * Adds a camera to a cloud server through a chain of RxJava calls and reports the result to a
 * CameraWizardListener. setProvider must run before either addDevice overload, because it builds
 * the server API that every step uses. Each addDevice call makes an AddCameraBundle that carries
 * the device, name, zone, fetched configuration and assigned camera ID through the steps. The
 * steps are: fetch three lookups in parallel, check slots and rights, then either post by MAC and
 * poll the addition status, or optionally check camera credentials, post the camera, push PnP
 * settings and poll online status. All subscriptions are collected in one shared
 * CompositeDisposable.
 */
package com.zenvalin.mobile_sdk.wizard;

import android.util.Log;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.api.server.ServerClientImpl;
import com.zenvalin.mobile_sdk.api.server.api.ServerServiceApi;
import com.zenvalin.mobile_sdk.api.server.model.AddCameraBody;
import com.zenvalin.mobile_sdk.api.server.model.AddCameraByMacBody;
import com.zenvalin.mobile_sdk.api.server.model.AddCameraStatus;
import com.zenvalin.mobile_sdk.api.server.model.CameraStatus;
import com.zenvalin.mobile_sdk.api.server.model.ConnectionConfiguration;
import com.zenvalin.mobile_sdk.api.server.model.PnpDetails;
import com.zenvalin.mobile_sdk.camera_core.data.Address;
import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;
import com.zenvalin.mobile_sdk.network_provider.environment.Environments;
import com.zenvalin.mobile_sdk.token_provider.AccessTokenProtocol;
import com.zenvalin.mobile_sdk.token_provider.AccessTokenProvider;
import com.zenvalin.mobile_sdk.wizard.model.AddCameraBundle;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;

/**
 * <h3>CameraWizard</h3>
 * <p>
 * This class is responsible to add your camera to the Cloud.
 * </p>
 */
public class CameraWizard implements AccessTokenProtocol {
    private static final String TAG = "CameraWizard";
    /**
     * Type ID given to devices built from a hardware ID alone; onConnectionConfigurationFetched
     * compares against it to send such devices down the add-by-MAC path.
     */
    private static final int DEVICE_TYPE_ID_ADD_BY_MAC = -1;

    /**
     * Every server call and camera-configuration subscription started by this wizard is added
     * here, across all concurrent additions.
     */
    private final CompositeDisposable _compositeDisposable = new CompositeDisposable();
    private CameraWizardListener _cameraWizardListener;
    /**
     * Read only when setProvider builds the API, so it must be set before that call.
     */
    private String _baseUrl;
    /**
     * Null until setProvider runs; both addDevice overloads report error code 1 instead of
     * proceeding while it is null.
     */
    private ServerServiceApi _serverApi;

    /**
     * <h3>CameraWizard</h3>
     * <p>
     * Use it in order to initialize the Camera Wizard.
     * The base URL of the default environment is used.
     * </p>
     *
     * @param cameraWizardListener - {@link CameraWizardListener}
     */
    public CameraWizard(@NonNull CameraWizardListener cameraWizardListener) {
        // Delegates so both constructors store the same two fields.
        this(cameraWizardListener, Environments.DEFAULT_ENVIRONMENT.getBaseUrl());
    }

    /**
     * <h3>CameraWizard</h3>
     * <p>
     * Use it in order to initialize the Camera Wizard.
     * You should pass your own Cloud Cam Server URL
     * </p>
     *
     * @param cameraWizardListener - {@link CameraWizardListener}
     * @param baseUrl              - Cloud Cam Server URL
     */
    public CameraWizard(@NonNull CameraWizardListener cameraWizardListener, @NonNull String baseUrl) {
        _baseUrl = baseUrl;
        _cameraWizardListener = cameraWizardListener;
    }

    /**
     * <h3>addDevice</h3>
     * <p>
     * This method used in order to add your camera.
     * </p>
     *
     * @param device     - CameraManager device object
     * @param cameraName - Unique Camera Name
     * @param zoneId     - Zone ID of camera
     */
    public void addDevice(Device device, String cameraName, long zoneId) {
        // The guard reports through the listener rather than throwing, so the caller gets the
        // device back in onError.
        if (_serverApi == null) {
            String errorMessage = "AccessTokenProvider is not set. Did you call setProvider(AccessTokenProvider) method?";
            onError(device, MobileSdkErrorFactory.getErrorByCode(1, errorMessage));
            return;
        }

        AddCameraBundle addCameraBundle = new AddCameraBundle(device, cameraName, zoneId);
        // Integer.parseInt throws NumberFormatException on a non-numeric port, and that happens
        // synchronously in the caller before any listener callback. The manager is used only when
        // the fetched configuration requires camera configuration.
        addCameraBundle.cameraConfigurationManager = new CameraConfigurationManager(device.getAddress().getIp(), Integer.parseInt(device.getAddress().getPort()));
        fetchConnectionConfiguration(addCameraBundle);
    }

    /**
     * <h3>addDevice</h3>
     * <p>
     * This method used in order to add your camera with the Add By MAC algorithm.
     * </p>
     *
     * @param uniqueHardwareId - Unique Camera Hardware ID
     * @param cameraName       - User Unique Camera Name
     * @param zoneId           - Zone ID of camera
     */
    public void addDevice(String uniqueHardwareId, String cameraName, long zoneId) {
        if (_serverApi == null) {
            String errorMessage = "AccessTokenProvider is not set. Did you call setProvider(AccessTokenProvider) method?";
            onError(null, MobileSdkErrorFactory.getErrorByCode(1, errorMessage));
            return;
        }

        // The hardware ID is passed as the third Address argument; addCameraByMac later sends
        // getAddress().getMac() as the hardware ID. No cameraConfigurationManager is set, which is
        // fine because type ID -1 always routes to addCameraByMac, which never touches it.
        Device device = new Device(new Address("", "", uniqueHardwareId), null, DEVICE_TYPE_ID_ADD_BY_MAC);
        fetchConnectionConfiguration(new AddCameraBundle(device, cameraName, zoneId));
    }

    @Override
    public void setProvider(@NonNull AccessTokenProvider accessTokenProvider) {
        // The access token is read once, here; a new token needs another setProvider call, which
        // replaces the API for later additions only. Calls already in flight keep the old API.
        _serverApi = new ServerClientImpl(_baseUrl, accessTokenProvider.getAccessToken(), "application/json", 185L).api();
    }

    private void fetchConnectionConfiguration(AddCameraBundle addCameraBundle) {
        // Device types, camera slots and subscription capabilities are requested in parallel on io
        // threads and combined by ConnectionConfiguration's constructor only when all three
        // succeed. Each lookup reports its own ApiCode through doOnError, so the zip's own error
        // handler stays empty. Continuation runs on a computation thread, and nothing here moves
        // listener callbacks to the main thread.
        _compositeDisposable.add(Single.zip(
                _serverApi.getDeviceTypeList()
                        .subscribeOn(Schedulers.io())
                        .doOnError(throwable -> onError(addCameraBundle.device, MobileSdkErrorFactory.getAddCloudCamError(throwable, MobileSdkError.ApiCode.DEVICE_TYPES.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value()))),
                _serverApi.getCameraSlotsConfiguration()
                        .subscribeOn(Schedulers.io())
                        .doOnError(throwable -> onError(addCameraBundle.device, MobileSdkErrorFactory.getAddCloudCamError(throwable, MobileSdkError.ApiCode.SUBSCRIPTION_CAMERA_SLOTS.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value()))),
                _serverApi.getSubscriptionCapabilities()
                        .doOnError(throwable -> onError(addCameraBundle.device, MobileSdkErrorFactory.getAddCloudCamError(throwable, MobileSdkError.ApiCode.SUBSCRIPTION_CAPABILITIES.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value())))
                        .subscribeOn(Schedulers.io()),
                ConnectionConfiguration::new)
                .observeOn(Schedulers.computation())
                .subscribe(connectionConfiguration -> {
                    // Later steps read it from this addition's bundle, so overlapping addDevice
                    // calls keep their own.
                    addCameraBundle.connectionConfiguration = connectionConfiguration;
                    onConnectionConfigurationFetched(addCameraBundle);
                }, throwable -> {
                    // The failed lookup has already reported itself.
                }));

    }

    private void onConnectionConfigurationFetched(AddCameraBundle addCameraBundle) {
        // Checks run in a fixed order: slots first, then the MAC-path decision, then PnP rights,
        // then camera credentials. So an account with no free slots gets the slots error even when
        // it also lacks PnP rights.
        if (!addCameraBundle.connectionConfiguration.areSlotsAvailable()) {
            onError(addCameraBundle.device, MobileSdkErrorFactory.getErrorByCode(MobileSdkError.MobileSdkErrorVersion.VERSION_2.value(), 7, MobileSdkError.MobileSdkModule.CLOUDCAM.value(), MobileSdkError.ApiCode.SUBSCRIPTION_CAMERA_SLOTS_A.value(), "You do not have enough camera slots to add new camera to your account. Please contact your reseller to upgrade your subscription."));
        } else {
            // A device from the hardware-ID overload has type ID -1 and goes to addCameraByMac. A
            // discovered device also goes there when the configuration says add-by-MAC is
            // mandatory for it. Only discovered devices that skip MAC reach the PnP-rights check.
            if (addCameraBundle.device.getTypeId() != DEVICE_TYPE_ID_ADD_BY_MAC && !addCameraBundle.connectionConfiguration.isAddByMacMandatory(addCameraBundle.device)) {
                if (!addCameraBundle.connectionConfiguration.isAddPnpAllowed()) {
                    onError(addCameraBundle.device, MobileSdkErrorFactory.getErrorByCode(7, "You do not have enough rights to add Cloud camera to your account"));
                } else {
                    // Credentials are checked on the camera before anything is created on the
                    // server, so a failure here needs no delete and goes straight to onError.
                    if (addCameraBundle.connectionConfiguration.isCameraConfigurationRequired(addCameraBundle.device)) {
                        _compositeDisposable.add(addCameraBundle.cameraConfigurationManager.checkCameraCredentials()
                                .subscribe(() -> onCredentialsConfirmed(addCameraBundle), throwable ->
                                        onError(addCameraBundle.device, NetworkUtils.getMobileSdkErrorByThrowable(throwable))));
                    } else {
                        onCredentialsConfirmed(addCameraBundle);
                    }
                }

            } else {
                addCameraByMac(addCameraBundle);
            }
        }
    }

    /**
     * Both the credential-checked and unchecked routes join here before posting the camera.
     */
    private void onCredentialsConfirmed(AddCameraBundle bundle) {
        addCamera(bundle);
    }

    private void addCameraByMac(AddCameraBundle bundle) {
        // The name, zone and hardware ID are sent without a type ID; the server's addition status
        // is polled afterward instead of the camera's online status.
        AddCameraByMacBody addCameraByMacBody = new AddCameraByMacBody(bundle.cameraName, bundle.zoneId, bundle.device.getAddress().getMac());
        Log.i(TAG, "add camera by mac: " + bundle.cameraName);
        // A failed post is reported with the POST_CAMERAS code. No camera ID exists yet, so
        // nothing is deleted.
        _compositeDisposable.add(_serverApi.addCameraByMac(addCameraByMacBody)
                .subscribeOn(Schedulers.io())
                .subscribe(camera -> {
                    bundle.setCameraId(camera.getCameraId());
                    pollAddCameraStatus(bundle);
                }, throwable -> {
                    MobileSdkError error = MobileSdkErrorFactory.getAddCloudCamError(throwable, MobileSdkError.ApiCode.POST_CAMERAS.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value());
                    onError(bundle.device, error);
                }));
    }

    private void addCamera(AddCameraBundle bundle) {
        // The hardware ID is built from the device's MAC, and the type ID comes from discovery.
        AddCameraBody addCameraBody = new AddCameraBody(bundle.cameraName, bundle.device.getTypeId(), bundle.zoneId, true,
                AddCameraBody.newMacHardwareId(bundle.device.getAddress().getMac()));

        _compositeDisposable.add(_serverApi.addCamera(addCameraBody)
                .subscribeOn(Schedulers.io())
                .subscribe(camera -> {
                    bundle.setCameraId(camera.getCameraId());
                    // From here on the bundle holds a server-side camera ID, so later failures go
                    // through onCameraStatusError, which deletes that camera.
                    onCameraAdded(bundle);
                }, throwable -> {
                    MobileSdkError error = MobileSdkErrorFactory.getAddCloudCamError(throwable, MobileSdkError.ApiCode.POST_CAMERAS.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value());
                    onError(bundle.device, error);
                }));
    }

    private void onCameraAdded(AddCameraBundle bundle) {
        // Repeats the check made before posting. When configuration is required, the PnP URL and
        // key are fetched for the new camera ID and pushed to the camera through its configuration
        // manager before polling. A failure at any of these steps removes the created camera.
        if (bundle.connectionConfiguration.isCameraConfigurationRequired(bundle.device)) {
            _compositeDisposable.add(fetchPnpDetails(bundle.cameraId)
                    .flatMapCompletable(pnpDetails -> bundle.cameraConfigurationManager.setPnpSettings(bundle.cameraId, pnpDetails.getPnpUrl(), pnpDetails.getCameraKey()))
                    .subscribe(() -> pollCameraStatus(bundle),
                            throwable -> onCameraStatusError(bundle, NetworkUtils.getMobileSdkErrorByThrowable(throwable))));
        } else {
            pollCameraStatus(bundle);
        }
    }

    @NonNull
    private Single<PnpDetails> fetchPnpDetails(long cameraId) {
        // onErrorResumeNext sits before flatMap, so only server failures get the PNP_DETAILS code.
        // The empty-details error from flatMap passes through unwrapped with code 1.
        return _serverApi.getPnpDetails(cameraId)
                .onErrorResumeNext(throwable -> Single.error(MobileSdkErrorFactory.getAddCloudCamError(throwable, MobileSdkError.ApiCode.PNP_DETAILS.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value())))
                .subscribeOn(Schedulers.io())
                .flatMap(pnpDetails -> {
                    // An empty URL or key would leave the camera unconfigurable, so either one
                    // fails the chain even though the request succeeded.
                    if (pnpDetails.getPnpUrl().isEmpty() || pnpDetails.getCameraKey().isEmpty()) {
                        return Single.error(MobileSdkErrorFactory.getErrorByCode(1, "Failed to get PnP details"));
                    }
                    return Single.just(pnpDetails);
                });
    }

    private void pollCameraStatus(AddCameraBundle bundle) {
        _compositeDisposable.add(_serverApi.pollCameraStatus(bundle.cameraId)
                .subscribe(cameraStatus -> onCameraStatusFetched(bundle, cameraStatus), throwable -> {
                    // An HTTP 504 from the status poll is reported as code 14, the same code
                    // onFailure uses for notConnected and notOnline. Every other error gets the
                    // STATUS_POLL code. Both routes delete the camera.
                    if (throwable instanceof HttpException && ((HttpException) throwable).code() == 504) {
                        onCameraStatusError(bundle, MobileSdkErrorFactory.getErrorByCode(14));
                    } else {
                        onCameraStatusError(bundle, MobileSdkErrorFactory.getAddCloudCamError(throwable, MobileSdkError.ApiCode.STATUS_POLL.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value()));
                    }
                }));
    }

    private void onCameraStatusFetched(AddCameraBundle bundle, CameraStatus cameraStatus) {
        // Only a single fetched status is examined; an offline result ends the addition with an
        // error rather than polling again here.
        if (cameraStatus.online) {
            onAdded(bundle.cameraId);
        } else {
            onCameraOffline(bundle, cameraStatus);
        }
    }

    private void onCameraOffline(AddCameraBundle bundle, CameraStatus cameraStatus) {
        // Checks run in order, and the first match wins. For example, passwordStatus "incorrect"
        // gives 12 whatever lastConnectionResult says. passwordStatus "ok" with
        // lastConnectionResult "errorOnConnect" gives 13, and any other combination gives 1.
        onCameraStatusError(bundle, MobileSdkErrorFactory.getErrorByCode(cameraStatus.passwordStatus.equals("incorrect") ?
                        12
                        : cameraStatus.passwordStatus.equals("unknown") ? 3
                        : cameraStatus.passwordStatus.equals("lookupError") ? 4
                        : cameraStatus.lastConnectionResult.equals("errorOnConnect") ? 13 : 1));
    }

    private void onCameraStatusError(AddCameraBundle bundle, MobileSdkError error) {
        // The delete is fire-and-forget: the listener does not wait for it, and a failed delete is
        // only logged.
        _compositeDisposable.add(_serverApi.deleteCamera(bundle.cameraId)
                .subscribeOn(Schedulers.io())
                .toObservable()
                .subscribe(ignored -> { }, throwable -> Log.w(TAG, "Failed to delete camera " + bundle.cameraId, throwable)));
        // Reported right after the delete is subscribed, so onError may arrive before the camera
        // is actually removed from the server.
        onError(bundle.device, error);
    }


    /**
     * Used only by the add-by-MAC path, whose failures call onError directly and never delete the
     * camera.
     */
    private void pollAddCameraStatus(AddCameraBundle bundle) {
        Log.i(TAG, "Polling Camera Status Add: " + bundle.cameraName);
        _compositeDisposable.add(_serverApi.pollAddCameraStatus(bundle.cameraId)
                .subscribe(addCameraStatus -> {
                    Log.i(TAG, "cameraStatus succeeded");
                    onAddCameraStatusFetched(bundle, addCameraStatus);
                }, throwable -> {
                    // As in pollCameraStatus, an HTTP 504 is reported as code 14; other errors get
                    // the ADDITION_STATUS_POLL code.
                    if (throwable instanceof HttpException && ((HttpException) throwable).code() == 504) {
                        onError(bundle.device, MobileSdkErrorFactory.getErrorByCode(14));
                    } else {
                        onError(bundle.device, MobileSdkErrorFactory.getAddCloudCamError(throwable, MobileSdkError.ApiCode.ADDITION_STATUS_POLL.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value()));
                    }
                }));
    }

    private void onAddCameraStatusFetched(AddCameraBundle bundle, AddCameraStatus cameraStatus) {
        // Any status other than exactly "added" counts as failure and is then classified by its
        // sub-status.
        if (cameraStatus._status.equals("added")) {
            onAdded(bundle.cameraId);
        } else {
            onFailure(bundle, cameraStatus);
        }
    }

    private void onFailure(AddCameraBundle bundle, AddCameraStatus cameraStatus) {
        MobileSdkError error;

        // Each known sub-status maps to an error code and a reference string. For example,
        // "unsupportedModel" gives code 3 with reference 3.a.1.3.30b, while "none" and any
        // unrecognised value share the code-1 default.
        switch (cameraStatus._subStatus) {
            case "credentialSetupFailed":
                error = MobileSdkErrorFactory.getErrorByCode(1,
                        "Password lookup in database failed. This should be an intermittent cloud, not camera issue. Please try again later.", "3.a.1.1.30");
                break;

            case "notConnected":
                error = MobileSdkErrorFactory.getErrorByCode(14,
                        "The camera never connected to the system after being added. Please check the network and internet connection of the camera and reboot it.", "3.a.1.14.30a");
                break;

            case "notOnline":
                error = MobileSdkErrorFactory.getErrorByCode(14,
                        "The camera was validated successfully, but did not come online after re-connection.", "3.a.1.14.30b");
                break;

            case "credentialValidationFailed":
                error = MobileSdkErrorFactory.getErrorByCode(8,
                        "The credential validation failed. Please factory reset the camera to  reset any configured non-default credentials and contact support if the issue still persists.", "3.a.1.8.30");
                break;

            case "localUrlValidationFailed":
                error = MobileSdkErrorFactory.getErrorByCode(13,
                        "The local url discovery failed. Please factory reset the camera and try again.", "3.a.1.13.30");
                break;

            case "deviceIdentificationFailed":
                error = MobileSdkErrorFactory.getErrorByCode(3,
                        "The device (brand and model) was not identified. Please try again after rebooting the camera, but if the issue persist the camera model or its firmware might not be compatible.", "3.a.1.3.30a");
                break;

            case "unsupportedModel":
                error = MobileSdkErrorFactory.getErrorByCode(3,
                        "The device is not in the supported whitelist of models.", "3.a.1.3.30b");
                break;

            case "none":
            default:
                error = MobileSdkErrorFactory.getErrorByCode(1, "Something went wrong. Please try again later", "1.a.1.1.30");
                break;
        }

        onError(bundle.device, error);
    }

    private CameraWizardListener getListener() {
        return _cameraWizardListener;
    }

    private void onAdded(long cameraId) {
        CameraWizardListener cameraWizardListener = getListener();
        // The field is not final, so the null check keeps callbacks from throwing if no listener
        // is present.
        if (cameraWizardListener != null) {
            cameraWizardListener.onAdded(cameraId);
        }
    }

    /**
     * The device is null when the hardware-ID overload fails the provider guard, so listeners must
     * handle a null device.
     */
    private void onError(Device device, MobileSdkError error) {
        CameraWizardListener cameraWizardListener = getListener();
        if (cameraWizardListener != null) {
            cameraWizardListener.onError(device, error);
        }
    }
}
