/*
 * Runs the setup of a camera that is reached through its own Wi-Fi hotspot, and reports each stage
 * to a BrabeVoWizardListener. prepareForConnection fetches the account's connection configuration
 * from the server and checks the device type, free slots and capabilities. It then scans for
 * matching hotspots; lite mode skips the scan. When a hotspot connect was requested, pairing runs
 * on the hotspot network. connectCameraToNetwork then sets up Wi-Fi or SIM on the camera, and
 * onCameraConnected drops the hotspot and either registers a new camera or polls an existing one.
 * _connectionConfiguration, _pairConfiguration and _cameraService are filled by earlier steps and
 * read by later ones, so calls must follow that order. Every subscription is held in one
 * CompositeDisposable that cancelCurrentOperation clears.
 */
package com.zenvalin.mobile_sdk.nubo.wizard;

import android.content.Context;
import android.net.Network;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.api.server.ServerClient;
import com.zenvalin.mobile_sdk.api.server.ServerClientImpl;
import com.zenvalin.mobile_sdk.api.server.model.AddCameraBody;
import com.zenvalin.mobile_sdk.api.server.model.CameraStatus;
import com.zenvalin.mobile_sdk.api.server.model.ConnectionConfiguration;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.connectivity.CameraHotspotClient;
import com.zenvalin.mobile_sdk.connectivity.CameraHotspotClientImpl;
import com.zenvalin.mobile_sdk.connectivity.connector.OnConnectedToHotspotListener;
import com.zenvalin.mobile_sdk.connectivity.scanner.OnHotspotFoundListener;
import com.zenvalin.mobile_sdk.nubo.network.api.NuboConnectionConfiguration;
import com.zenvalin.mobile_sdk.nubo.network.api.ServiceClient;
import com.zenvalin.mobile_sdk.nubo.network.api.ServiceClientImpl;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.AccessPointName;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Carrier;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.NetworkInterface;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.SimCardUpdate;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiNetwork;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiValidationResult;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.service.CameraService;
import com.zenvalin.mobile_sdk.nubo.network.utils.RetryCountPredicate;
import com.zenvalin.mobile_sdk.nubo.wizard.listener.BrabeVoWizardListener;
import com.zenvalin.mobile_sdk.nubo.wizard.pair.configuration.PairConfiguration;
import com.zenvalin.mobile_sdk.nubo.wizard.pair.handler.MobileCamPairingHandler;
import com.zenvalin.mobile_sdk.nubo.wizard.pair.handler.PairingHandler;
import com.zenvalin.mobile_sdk.token_provider.AccessTokenProvider;
import com.zenvalin.mobile_sdk.wizard.model.CameraHotspot;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class BrabeVoWizardImpl extends BrabeVoWizard {

    /**
     * Retry limit for the mobile status check in checkMobile, paired there with a 1000 argument.
     */
    private static final int DEFAULT_RETRY_COUNT = 10;
    private static final String TAG = "BrabeVoWizardImpl";

    /**
     * An empty scan result triggers a rescan while the counter, read before its increment, is
     * below this. So there are up to five rescans after the first scan, six scans in all, before
     * the empty list goes to the listener.
     */
    private static final int MAX_TRIES_TO_SCAN_HOTSPOT = 5;

    /**
     * Limits and delays for the validate step and the save step in
     * connectCameraToWifiNetworkWithRetry.
     */
    private static final int MAX_TRIES_VALIDATE_WIFI = 10;
    private static final int MAX_TRIES_SAVE_WIFI = 10;
    private static final long DELAY_VALIDATE_WIFI_MS = 1500L;

    private static final long DELAY_SAVE_WIFI_MS = 1500L;

    /**
     * Used by refreshWifiList: the scan is retried, then its completion is held back by the
     * debounce, then the visible-network list is fetched with its own retries.
     */
    private static final int MAX_TRIES_GET_VISIBLE_WIFI = 5;
    private static final long DELAY_GET_VISIBLE_WIFI_MS = 1000L;

    private static final int MAX_TRIES_SCAN_WIFI = 5;
    private static final long DELAY_SCAN_WIFI_MS = 500L;
    private static final long DEBOUNCE_SCAN_WIFI_MS = 5000L;

    /**
     * Timeout passed to the server client for every server call this class makes.
     */
    private static final long SERVER_TIMEOUT_SEC = 190L;

    /**
     * Hotspot names must be "NUBO_" followed by six uppercase hex characters for the hotspot
     * client to report them.
     */
    private static final String NUBO_HOTSPOT_REGEX = "NUBO_([A-F0-9]{6})";

    /**
     * Message for error code 6 when pairing fails with something other than a MobileSdkError.
     */
    private static final String NOT_PAIRED_WITH_BRABEVO_ERROR = "Your device is not connected to WiFi hotspot of Contoso BrabeVo.";


    private final Context _context;
    private final BrabeVoWizardListener _listener;

    private final ServerClient _serverClient;
    private final ServiceClient _serviceClient;
    private final CameraHotspotClient _cameraHotspotClient;

    /**
     * A single permit lets only one refreshWifiList chain run at a time. It is released on
     * success, in the chain's error handler, or by cancelCurrentOperation.
     */
    private final Semaphore _scanWifiSemaphore = new Semaphore(1);
    private final AtomicInteger _scanHotspotRetries = new AtomicInteger(0);

    /**
     * Set by connectToCamera and consumed once in onConnected, so pairing starts only for a
     * requested connect and not after an automatic reconnect.
     */
    private final AtomicBoolean _manualConnectRequested = new AtomicBoolean();
    /**
     * Set just before an intentional disconnect and cleared on every onConnected. While it is
     * true, onDisconnected does not reconnect.
     */
    private final AtomicBoolean _manualDisconnectRequested = new AtomicBoolean();

    /**
     * The region from the "modelRegion" parameter in lite mode, otherwise "OLD"; it selects the
     * device type id.
     */
    private String _modelRegion;
    private String _cameraName;
    private long _zoneId;
    /**
     * Minus one unless a "cameraId" parameter is given. A value above minus one turns on
     * reconnecting mode.
     */
    private long _cameraId;
    /**
     * Lets a status-poll outcome reach the listener at most once. Nothing in this class sets it
     * back to false.
     */
    private boolean _finished;

    private final CompositeDisposable _compositeDisposable = new CompositeDisposable();
    /**
     * Null until a fetch succeeds. The full fetch stores a NuboConnectionConfiguration and lite
     * mode stores the base type. The casts in onConnected, onConnectedToCamera and
     * getListOfAvailableCarriers need the full form.
     */
    private ConnectionConfiguration _connectionConfiguration;
    /**
     * Set when pairing succeeds and cleared by disconnectFromBrabeVoWifi; supplies the device
     * serial, the SIM data and the mobile setup option.
     */
    private PairConfiguration _pairConfiguration;

    /**
     * Bound to the hotspot Network; every call to the camera itself goes through it.
     */
    private CameraService _cameraService;
    private boolean _reconnectingMode;

    private boolean _liteMode;


    public BrabeVoWizardImpl(@NonNull Context context,
                             @NonNull BrabeVoWizardListener listener,
                             @NonNull AccessTokenProvider accessTokenProvider,
                             @NonNull String serverUrl) {
        _context = context;
        _listener = listener;
        // The access token is read once here and fixed for the life of this instance.
        _serverClient = new ServerClientImpl(serverUrl,
                accessTokenProvider.getAccessToken(),
                "application/json",
                SERVER_TIMEOUT_SEC);

        _cameraHotspotClient = new CameraHotspotClientImpl(context, NUBO_HOTSPOT_REGEX, new OnHotspotFoundListener() {
            @Override
            public void onScanResult(List<CameraHotspot> list) {
                // Worked case: with every scan empty, the counter reads 0 to 4 on five rescans. On
                // the sixth empty result it reads 5, the counter is reset and the empty list is
                // reported.
                if (list.isEmpty() && _scanHotspotRetries.getAndIncrement() < MAX_TRIES_TO_SCAN_HOTSPOT) {
                    Log.i(TAG, "onScanResult()::No hotspots. Retrying...");
                    _cameraHotspotClient.scan();
                } else {
                    _scanHotspotRetries.set(0);
                    // In reconnecting mode, exactly one hotspot is joined without asking the
                    // listener. Zero or several hotspots go to the listener to choose from.
                    if (_reconnectingMode && list.size() == 1) {
                        connectToCamera(list.get(0));
                    } else {
                        _listener.onPreparedForConnection(list);
                    }
                }
            }
        }, new OnConnectedToHotspotListener() {
            @Override
            public void onConnected(Network network) {
                Log.w(TAG, "onConnected()::");

                // Clearing the flag here means a later unplanned drop of this connection triggers
                // a reconnect.
                _manualDisconnectRequested.set(false);
                // compareAndSet consumes the request, so onConnectedToCamera runs once per
                // connectToCamera even if the hotspot later reconnects.
                if (_manualConnectRequested.compareAndSet(true, false)) {
                    onConnectedToCamera(network);
                }
                // A requested connect has already built the service in onConnectedToCamera; this
                // covers a connect that happens without one.
                if (_cameraService == null)
                    _cameraService = _serviceClient.getCameraService(_context, network, ((NuboConnectionConfiguration)_connectionConfiguration).getClientSecret());
                // When a pairing already exists, as after an automatic reconnect, the listener
                // gets the setup option again. For a fresh pairing, the pair subscriber notifies
                // it once pairing completes.
                if (_pairConfiguration != null) {
                    _listener.onConnectedToCamera(_pairConfiguration.getMobileSetupOption());
                }
            }

            @Override
            public void onDisconnected() {
                Log.i(TAG, "onDisconnected()::");

                // Drops caused by onCameraConnected() or disconnectFromBrabeVoWifi() set the flag
                // first, so only unrequested drops reconnect.
                if (!_manualDisconnectRequested.get()) {
                    Log.w(TAG, "onDisconnected()::Reconnecting...");
                    _cameraHotspotClient.reconnect();
                }
            }

            @Override
            public void onReconnect() {

            }
        });

        // The hotspot callbacks above read this client, so it must be set before any connect event
        // is delivered.
        _serviceClient = new ServiceClientImpl();
    }

    private void addCameraToAccount() {
        // An empty serial is sent when pairing produced no device. A missing or empty camera name
        // falls back to "My BrabeVo".
        String serialNumber = "";
        if (_pairConfiguration != null && _pairConfiguration.getDevice() != null)
            serialNumber = _pairConfiguration.getDevice().getSerialNumber();
        // The zone id is minus one when prepareForConnection got no "zoneId".
        final AddCameraBody addCameraBody = new AddCameraBody(
                TextUtils.isEmpty(_cameraName) ? "My BrabeVo" : _cameraName,
                _connectionConfiguration.getNuboDeviceTypeId(_modelRegion),
                _zoneId,
                true,
                AddCameraBody.newSerialHardwareId(serialNumber));
        addCamera(addCameraBody);
    }

    /**
     * Any successful status emission counts as connected; its content is not inspected. Failures
     * are retried before onMobileStatusError sees them, and results are handled on the main
     * thread.
     */
    private void checkMobile() {
            _compositeDisposable.add(_cameraService.getMobileStatus()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retry(new RetryCountPredicate(DEFAULT_RETRY_COUNT, 1000))
                    .subscribe(mobileStatus -> {
                        onCameraConnected();
                    }, error -> onMobileStatusError(error)));
    }

    private void onMobileStatusError(Throwable error) {
        Log.e(TAG, "onMobileStatusError: " + error.getClass(), error);
        // A SocketException still left after the retries is treated as a successful connection.
        // Any other error reports code 13.
        if (error instanceof SocketException) {
            onCameraConnected();
        } else {
            onError(MobileSdkErrorFactory.getErrorByCode(13));
        }
    }

    /**
     * Needs a finished pairing, because the SIM is addressed by the IMSI of the paired mobile
     * data. The status sent is "Auto" for an auto-confirm access point and "Confirmed" otherwise.
     */
    private void connectCameraToMobileNetwork(AccessPointName net) {
        _compositeDisposable.add(_cameraService.updateSimCard(_pairConfiguration.getMobile().getImsi(), new SimCardUpdate(net, (net.isAutoConfirm() ? "Auto" : "Confirmed")))
                .doOnError(error -> onError(MobileSdkErrorFactory.getAddNuboError(error, MobileSdkError.ApiCode.UPDATE_SIM.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value())))
                .subscribeOn(Schedulers.io())
                .subscribe(sim -> {
                            // The error was already reported by doOnError, so the error consumer
                            // here only logs.
                            checkMobile();
                        }, error -> Log.e(TAG, "updateSimCard()::Failed: " + error.getMessage()))
        );
    }

    private void connectCameraToWifiNetwork(WifiNetwork network) {
        connectCameraToWifiNetworkWithRetry(network);
    }

    private void connectCameraToWifiNetworkWithRetry(WifiNetwork network) {
        // An invalid validation result comes back from saveWifi as an IOException and hits the
        // outer retry. That retry resubscribes the whole chain, so validation runs again, with its
        // own retries, before each new save attempt. Only the error left after all retries goes to
        // onValidationError.
        _compositeDisposable.add(_cameraService.validateWifi(network)
                .retry(new RetryCountPredicate(MAX_TRIES_VALIDATE_WIFI, DELAY_VALIDATE_WIFI_MS))
                .doOnError(error -> Log.w(TAG, "validateWifi()::Failed: " + error.getMessage()))
                .flatMapCompletable(data -> saveWifi(network, data))
                .retry(new RetryCountPredicate(MAX_TRIES_SAVE_WIFI, DELAY_SAVE_WIFI_MS))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                            onCameraConnected();
                        }, (error) -> onValidationError(error))
        );
    }

    private void fetchConnectionConfiguration() {
        // The zipped values arrive in this order and map one to one onto the
        // NuboConnectionConfiguration constructor. The first failing source cancels the others;
        // its error, tagged with its API code, is reported once by the error consumer.
        _compositeDisposable.add(Single.zip(_serverClient.api().getDeviceTypeList()
                        .onErrorResumeNext(throwable -> Single.error(MobileSdkErrorFactory.getAddNuboError(throwable, MobileSdkError.ApiCode.DEVICE_TYPES.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value()))),
                _serverClient.api().getCameraSlotsConfiguration()
                        .onErrorResumeNext(throwable -> Single.error(MobileSdkErrorFactory.getAddNuboError(throwable, MobileSdkError.ApiCode.SUBSCRIPTION_CAMERA_SLOTS.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value()))),
                _serverClient.api().getSubscriptionCapabilities()
                        .onErrorResumeNext(throwable -> Single.error(MobileSdkErrorFactory.getAddNuboError(throwable, MobileSdkError.ApiCode.SUBSCRIPTION_CAPABILITIES.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value()))),
                _serverClient.api().getCarrierList().onErrorResumeNext(throwable -> Single.error(MobileSdkErrorFactory.getAddNuboError(throwable, MobileSdkError.ApiCode.GET_CARRIERS.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value()))),
                _serverClient.api().getCameraSecret().onErrorResumeNext(throwable -> Single.error(MobileSdkErrorFactory.getAddNuboError(throwable, MobileSdkError.ApiCode.CAMERA_NEW_SECRET.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value()))),
                _serverClient.api().getClientSecret().onErrorResumeNext(throwable -> Single.error(MobileSdkErrorFactory.getAddNuboError(throwable, MobileSdkError.ApiCode.ACCOUNT_SECRET.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value()))),
                (typeSa, configSa, subCapSa, carriersSa, cameraSecretSa, clientSecretSa) -> new NuboConnectionConfiguration(typeSa, configSa, subCapSa, carriersSa, cameraSecretSa, clientSecretSa))
                .subscribeOn(Schedulers.io())
                .subscribe(connectionConfiguration -> {
                    // Stored before the checks, which read it through the field.
                    _connectionConfiguration = connectionConfiguration;
                    onConnectionConfigurationFetched(false);
                }, error -> onError(error instanceof MobileSdkError ? (MobileSdkError) error : MobileSdkErrorFactory.getErrorByCode(1))));
    }

    private void fetchLiteConnectionConfiguration() {
        // Fetches only device types, slots and capabilities. The result has no carriers or
        // secrets, and lite mode never reaches the hotspot path that needs them.
        _compositeDisposable.add(Single.zip(_serverClient.api().getDeviceTypeList()
                        .onErrorResumeNext(throwable -> Single.error(MobileSdkErrorFactory.getAddNuboError(throwable, MobileSdkError.ApiCode.DEVICE_TYPES.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value()))),
                _serverClient.api().getCameraSlotsConfiguration()
                        .onErrorResumeNext(throwable -> Single.error(MobileSdkErrorFactory.getAddNuboError(throwable, MobileSdkError.ApiCode.SUBSCRIPTION_CAMERA_SLOTS.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value()))),
                _serverClient.api().getSubscriptionCapabilities()
                        .onErrorResumeNext(throwable -> Single.error(MobileSdkErrorFactory.getAddNuboError(throwable, MobileSdkError.ApiCode.SUBSCRIPTION_CAPABILITIES.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value()))),
                (typeSa, configSa, subCapSa) -> new ConnectionConfiguration(typeSa, configSa, subCapSa))
                .subscribeOn(Schedulers.io())
                .subscribe(connectionConfiguration -> {
                    _connectionConfiguration = connectionConfiguration;
                    onConnectionConfigurationFetched(true);
                }, error -> onError(error instanceof MobileSdkError ? (MobileSdkError) error : MobileSdkErrorFactory.getErrorByCode(1))));
    }

    private boolean isErrorBecauseOfNetwork(Throwable throwable) {
        // Looks only one cause deep, so a SocketException wrapped twice counts as a non-network
        // error.
        return throwable instanceof SocketException || throwable.getCause() instanceof SocketException;
    }

    private void onCameraConnected() {
        // The flag must be set before disconnect, or onDisconnected would rejoin the hotspot.
        _manualDisconnectRequested.set(true);
        _cameraHotspotClient.disconnect();
        // Reconnecting mode only confirms the existing camera comes online. Otherwise the camera
        // is registered first and addCamera then polls the new id.
        if (_reconnectingMode)
            pollCameraStatus(_cameraId);
        else
            addCameraToAccount();
    }

    private void onCameraOffline(CameraStatus cameraStatus) {
        final int code;
        // The password status is checked first and wins. For example, "lookupError" together with
        // "errorOnConnect" gives code 1, not 13. lastConnectionResult is read only when no
        // password case matched, and each string read must be non-null because equals is called on
        // it.
        if (cameraStatus.passwordStatus.equals("incorrect") ||
                cameraStatus.passwordStatus.equals("unknown")) {
            code = 12;
        } else if (cameraStatus.passwordStatus.equals("lookupError")) {
            code = 1;
        } else if (cameraStatus.lastConnectionResult.equals("errorOnConnect")) {
            code = 13;
        } else {
            code = 1;
        }

        onCameraStatusError(MobileSdkErrorFactory.getErrorByCode(code));
    }

    private void onCameraStatusError(MobileSdkError error) {
        // The first error or finish wins; later results from the same poll are dropped.
        if (!_finished) {
            _finished = true;
            _listener.onError(error);
        }
    }

    private void onCameraStatusFetched(long cameraId, CameraStatus camera) {
        if (!_finished) {
            if (camera.online) {
                _finished = true;
                _listener.onFinished(cameraId);
            } else {
                onCameraOffline(camera);
            }
        }
    }

    private void onConnectedToCamera(Network network) {
        // Replaces any service bound to an earlier network, using the client secret from the full
        // configuration.
        _cameraService = _serviceClient.getCameraService(_context, network, ((NuboConnectionConfiguration)_connectionConfiguration).getClientSecret());
        final PairingHandler pairingHandler = new MobileCamPairingHandler((NuboConnectionConfiguration) _connectionConfiguration);
        _compositeDisposable.add(pairingHandler.pair(_cameraService, _listener)
                .subscribeOn(Schedulers.io())
                .subscribe(pairConfiguration -> {
                            _pairConfiguration = pairConfiguration;
                            _listener.onConnectedToCamera(_pairConfiguration.getMobileSetupOption());
                        },
                        err -> {
                            Log.e(TAG, "pair()::Failed: " + err.getMessage());
                            // Errors from the pairing handler that are already MobileSdkError pass
                            // through unchanged.
                            if (err instanceof MobileSdkError) {
                                onError((MobileSdkError) err);
                            } else {
                                onError(MobileSdkErrorFactory.getErrorByCode(6, NOT_PAIRED_WITH_BRABEVO_ERROR));
                            }
                        }
                ));
    }

    private void onConnectionConfigurationFetched(boolean liteMode) {
        // The checks run in this order and the first failure stops the flow. A device type id of
        // minus one means the region has no matching device type.
        if (_connectionConfiguration.getNuboDeviceTypeId(_modelRegion) == -1) {
            onError(MobileSdkErrorFactory.getErrorByCode(MobileSdkError.MobileSdkErrorVersion.VERSION_2.value(), 6, MobileSdkError.MobileSdkModule.BRABEVO.value(), MobileSdkError.ApiCode.DEVICE_TYPES_A.value(), "Your subscription does not support the BrabeVo. Contact your reseller to upgrade your subscription."));
            return;
        }

        if (!_connectionConfiguration.areSlotsAvailable()) {
            onError(MobileSdkErrorFactory.getErrorByCode(MobileSdkError.MobileSdkErrorVersion.VERSION_2.value(), 7, MobileSdkError.MobileSdkModule.BRABEVO.value(), MobileSdkError.ApiCode.SUBSCRIPTION_CAMERA_SLOTS_A.value(), "You do not have enough camera slots to add new camera to your account. Please contact your reseller to upgrade your subscription."));
            return;
        }

        if (!_connectionConfiguration.canAddNubo()) {
            onError(MobileSdkErrorFactory.getErrorByCode(MobileSdkError.MobileSdkErrorVersion.VERSION_2.value(), 7, MobileSdkError.MobileSdkModule.BRABEVO.value(), MobileSdkError.ApiCode.SUBSCRIPTION_CAPABILITIES_A.value(), "Your subscription does not support the BrabeVo. Contact your reseller to upgrade your subscription."));
            return;
        }

        // Lite mode reports an empty hotspot list and does not scan; the caller continues through
        // addCamera with its own hardware id.
        if (liteMode) {
            _listener.onPreparedForConnection(Collections.<CameraHotspot>emptyList());
            return;
        }

        try {
            // Reconnecting an existing camera skips the add-permission check.
            if (!_connectionConfiguration.isAddNuboAllowed() && !_reconnectingMode) {
                Log.e(TAG, "Internal Error: " + _connectionConfiguration.toString());
                onError(MobileSdkErrorFactory.getErrorByCode(1));
                return;
            }

            // The counter is reset so each prepare gets the full six scans.
            _scanHotspotRetries.set(0);
            _cameraHotspotClient.scan();
        } catch (IllegalStateException e) {
            // An IllegalStateException from isAddNuboAllowed or scan is reported with its own
            // message under the DEVICE_TYPES code.
            onError(MobileSdkErrorFactory.getErrorByCode(MobileSdkError.MobileSdkErrorVersion.VERSION_1.value(), 1, MobileSdkError.MobileSdkModule.BRABEVO.value(), MobileSdkError.ApiCode.DEVICE_TYPES.value(), e.getMessage()));
        }
    }

    /**
     * Unlike onCameraStatusError, this does not consult _finished, so every call reaches the
     * listener.
     */
    private void onError(MobileSdkError apiError) {
        _listener.onError(apiError);
    }

    private void onValidationError(Throwable throwable) {
        Log.e(TAG, "onValidationError: ", throwable);
        // A socket failure gets a generic message. Anything else, including a result that stayed
        // invalid, is reported as a wrong password or the camera being out of range.
        if (isErrorBecauseOfNetwork(throwable)) {
            onError(MobileSdkErrorFactory.getErrorByCode(3, "Wi-Fi validation failed."));
        } else {
            onError(MobileSdkErrorFactory.getErrorByCode(3, String.format("Your password was wrong or your camera is not within 10 meters of the WiFi network (Error: %s)", "1.a.2.2.9")));
        }
    }

    private void pollCameraStatus(long id) {
        // Waits for internet through the server client, which is given the hotspot client. A false
        // ping becomes error code 15.
        _compositeDisposable.add(_serverClient.awaitInternetConnection(_cameraHotspotClient)
                .doOnError(error -> onCameraStatusError(MobileSdkErrorFactory.getAddNuboError(error, MobileSdkError.ApiCode.PING.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value())))
                .flatMap(ping -> {
                    if (ping) {
                        return _serverClient.api().pollCameraStatus(id)
                                .doOnError(error -> onCameraStatusError(MobileSdkErrorFactory.getAddNuboError(error, MobileSdkError.ApiCode.STATUS_POLL.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value())))
                                ;
                    } else {
                        return Single.error(MobileSdkErrorFactory.getErrorByCode(15));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(camera -> {
                            onCameraStatusFetched(id, camera);
                        }, error -> {
                            // Errors may already have been sent by the doOnError steps above.
                            // Because of _finished, only the first of these calls reaches the
                            // listener.
                            if (error instanceof MobileSdkError) {
                                onCameraStatusError((MobileSdkError) error);
                            }
                            onCameraStatusError(MobileSdkErrorFactory.getAddNuboError(error, MobileSdkError.ApiCode.STATUS_POLL.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value()));
                        })
        );
    }

    private Completable saveWifi(@NonNull WifiNetwork net, WifiValidationResult data) {
        if (data.isValid()) {
            return _cameraService.saveWifiNetwork(net).subscribeOn(Schedulers.io());
        } else {
            // Returned as an error, so the caller's retry and error handlers see it.
            Log.w(TAG, "saveWifi()::Validation failed.");
            return Completable.error(new IOException(data.toString()));
        }
    }

    /**
     * Unlike addCameraToAccount, the name is used as given, with no fallback. It needs a fetched
     * configuration for the device type id.
     */
    @Override
    public void addCamera(String hwId, String name) {
        final AddCameraBody addCameraBody = new AddCameraBody(
                name,
                _connectionConfiguration.getNuboDeviceTypeId(_modelRegion),
                _zoneId,
                true,
                AddCameraBody.newSerialHardwareId(hwId));
        addCamera(addCameraBody);
    }

    @Override
    public void cancelCurrentOperation() {
        // clear disposes every tracked chain but leaves the container usable for later calls.
        _compositeDisposable.clear();
        // Releasing only at zero permits keeps the semaphore at one permit. It also stops a
        // cancelled refresh from blocking later ones, because a disposed chain never reaches its
        // own release.
        if (_scanWifiSemaphore.availablePermits() == 0)
            _scanWifiSemaphore.release();
    }

    @Override
    public void connectCameraToNetwork(NetworkInterface networkInterface, String cameraName) {
        _cameraName = cameraName;

        // Null skips network setup and goes straight to the hotspot drop and registration. Any
        // type other than WifiNetwork must be an AccessPointName for the cast.
        if (networkInterface == null) {
            onCameraConnected();
        } else if (networkInterface instanceof WifiNetwork) {
            connectCameraToWifiNetwork((WifiNetwork) networkInterface);
        } else {
            connectCameraToMobileNetwork((AccessPointName) networkInterface);
        }
    }

    @Override
    public void connectToCamera(CameraHotspot hotspot) {
        // Set before connecting so onConnected sees the request and starts pairing.
        _manualConnectRequested.set(true);
        _cameraHotspotClient.connect(hotspot);
    }

    @Override
    public void disconnectFromBrabeVoWifi() {
        // Cleared so a later onConnected does not report the setup option of the old pairing.
        _pairConfiguration = null;
        _manualDisconnectRequested.set(true);
        _cameraHotspotClient.disconnect();
    }

    @Override
    public ArrayList<Carrier> getListOfAvailableCarriers(int mobileSetupOption) {
        ArrayList<Carrier> marray = new ArrayList<>();
        // When pairing found no carrier on the SIM, every carrier in the configuration is offered,
        // or an empty list if none was fetched. Otherwise only the SIM's own carrier is offered.
        if (_pairConfiguration == null || _pairConfiguration.getSimCard() == null || _pairConfiguration.getSimCard().getCarrier() == null) {
            if (_connectionConfiguration != null) {
                marray = new ArrayList<>(Arrays.asList(((NuboConnectionConfiguration)_connectionConfiguration).getCarriers()));
            }
        }
        else {
            Carrier carrier = _pairConfiguration.getSimCard().getCarrier();
            // Changes the carrier object held by the pairing result, so later calls see the same
            // access points.
            carrier.setAccessPointNames(((NuboConnectionConfiguration)_connectionConfiguration).getAccessPointNames(carrier));
            if (mobileSetupOption == 3)
                carrier.setNuboSIMAccessPointNames();
            marray = new ArrayList<>(Collections.singleton(carrier));
        }
        return marray;
    }

    @Override
    public void prepareForConnection(Map<String, String> params) {
        // Long.parseLong throws NumberFormatException for non-numeric ids. Worked example:
        // {"cameraId": "42"} gives zone minus one, camera 42, reconnecting mode, region "OLD" and
        // the full fetch.
        _zoneId = params.containsKey("zoneId") ? Long.parseLong(params.get("zoneId")) : -1;
        _cameraId = params.containsKey("cameraId") ? Long.parseLong(params.get("cameraId")) : -1;
        // The assignment inside the condition makes the presence of "modelRegion" alone select
        // lite mode.
        if (_liteMode = params.containsKey("modelRegion")) {
            _modelRegion = params.get("modelRegion");
        } else {
            _modelRegion = "OLD";
        }

        _reconnectingMode = _cameraId > -1;
        // The server work starts on the io scheduler, so this method returns before the
        // configuration is fetched.
        Schedulers.io().scheduleDirect(() -> {
            if (_liteMode) {
                fetchLiteConnectionConfiguration();
            } else {
                _cameraHotspotClient.disconnect();
                fetchConnectionConfiguration();
            }
        });
    }

    @Override
    public void refreshWifiList() {
        // tryAcquire does not block. A call made while a refresh holds the permit only logs.
        if (_scanWifiSemaphore.tryAcquire()) {
            _compositeDisposable.add(_cameraService.triggerWifiScan()
                    .retry(new RetryCountPredicate(MAX_TRIES_SCAN_WIFI, DELAY_SCAN_WIFI_MS))
                    .delay(DEBOUNCE_SCAN_WIFI_MS, TimeUnit.MILLISECONDS)
                    .doOnError(error -> Log.w(TAG, "triggerWifiScan()::Failed: " + error.getMessage()))
                    .andThen(_cameraService.getVisibleWifiList())
                    .retry(new RetryCountPredicate(MAX_TRIES_GET_VISIBLE_WIFI, DELAY_GET_VISIBLE_WIFI_MS))
                    .doOnError(error -> {
                        // On final failure the listener gets an empty list, the permit is freed,
                        // and the error is reported. The subscribe error consumer then only logs.
                        _listener.onWifiListRefresh(Collections.<WifiNetwork>emptyList());
                        _scanWifiSemaphore.release();
                        onError(MobileSdkErrorFactory.getAddNuboError(error, MobileSdkError.ApiCode.WIFI_VISIBLE.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value()));
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(list -> {
                        Log.d(TAG, "refreshWifiList()::List size = " + list.size());
                        _listener.onWifiListRefresh(list);
                        _scanWifiSemaphore.release();
                    }, error -> Log.e(TAG, "refreshWifiList()::Failed: " + error.getMessage())));
        } else {
            Log.i(TAG, "refreshWifiList()::Already in progress...");
        }
    }

    private void addCamera(AddCameraBody addCameraBody) {
        // Three failure paths each report once before the chain ends: no ping, a false ping (code
        // 15) and a failed add. The final error consumer therefore only logs.
        _compositeDisposable.add(_serverClient.awaitInternetConnection(_cameraHotspotClient)
                .doOnError(error -> onError(MobileSdkErrorFactory.getAddNuboError(error, MobileSdkError.ApiCode.PING.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value())))
                .flatMap(ping -> {
                    if (ping) {
                        return _serverClient.api().addCamera(addCameraBody)
                                .doOnError(error -> onError(MobileSdkErrorFactory.getAddNuboError(error, MobileSdkError.ApiCode.POST_CAMERAS.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value())))
                                ;
                    }
                    // With no internet the code 15 error is reported and ends the chain.
                    MobileSdkError noInternet = MobileSdkErrorFactory.getErrorByCode(15);
                    onError(noInternet);
                    return Single.error(noInternet);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(camera -> {
                            // A negative camera id ends the flow with no status poll and no
                            // listener call.
                            if (camera.getCameraId() >= 0) {
                                pollCameraStatus(camera.getCameraId());
                            }
                        }, error -> Log.e(TAG, "addCamera()::Failed: " + error.getMessage())
                ));
    }
}
