/*
 * Discovers supported cameras on the local network and reports them to a CameraSnifferListener.
 * UpnpSniffer callbacks go through an asynchronous support check in SupportedDevicesManager and
 * land in _foundCameras, keyed by stripped MAC. A task runs 3 seconds after start and then every
 * 10 seconds. It compares that window's sightings with _upToDateCameras, fires onFound for new
 * cameras and onLost for cameras absent from two consecutive windows. searchDeviceManuallyAt is a
 * separate path that fetches one IP's UPnP description and reports onFoundManually. setProvider
 * must be called before startSniffing or a manual search, because both depend on the manager it
 * builds.
 */
package com.zenvalin.mobile_sdk.sniffer;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.api.camera.CameraClient;
import com.zenvalin.mobile_sdk.api.camera.CameraClientImpl;
import com.zenvalin.mobile_sdk.api.camera.model.UpnpDeviceDescription;
import com.zenvalin.mobile_sdk.camera_core.data.Address;
import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.data.DeviceModelInfo;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.network_provider.environment.Environments;
import com.zenvalin.mobile_sdk.sniffer_client.SnifferUtils;
import com.zenvalin.mobile_sdk.sniffer_client.supported_devices.SupportedDevicesManager;
import com.zenvalin.mobile_sdk.sniffer_client.upnp.UpnpSniffer;
import com.zenvalin.mobile_sdk.token_provider.AccessTokenProtocol;
import com.zenvalin.mobile_sdk.token_provider.AccessTokenProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handles sniffing of compatible cameras.
 */
public class CameraSniffer implements AccessTokenProtocol {
    private static final String TAG = "CameraSniffer";

    // UPNP API related constants
    private static final int UPNP_CONFIGURATION_PORT_ALIBI = 49152;
    /**
     * Ports are tried in this order by index; an index past the end switches to the alibi
     * description request on 49152.
     */
    private static final int[] UPNP_CONFIGURATION_PORTS = new int[] { 80, UPNP_CONFIGURATION_PORT_ALIBI, 1900 };

    // Cache config
    private static final long UPDATE_CAMERAS_INITIAL_TIMEOUT_IN_SEC = 3;
    /**
     * A camera that stops being seen goes into _lostCameras at the next run and is reported lost
     * at the run after that, so a single missed window does not cause an onLost.
     */
    private static final long UPDATE_CAMERAS_TIMEOUT_IN_SEC = 10;

    private final Context _context;
    private final String _baseUrl;
    private final CameraSnifferListener _cameraSnifferListener;

    /**
     * Cameras already announced through onFound, keyed by stripped MAC; getFoundDevices reads this
     * map and only the scheduled task adds to or removes from it.
     */
    private final Map<String, Device> _upToDateCameras;
    /**
     * Sightings collected since the last task run, keyed by stripped MAC; the task clears it at
     * the end of every run.
     */
    private final Map<String, Device> _foundCameras;
    /**
     * MACs announced earlier but absent from the previous window; any of them still absent at the
     * next run is removed and reported lost.
     */
    private final Set<String> _lostCameras;

    private AccessTokenProvider _accessTokenProvider;
    private SupportedDevicesManager _supportedDevicesManager;

    /**
     * Serves both as the start/stop guard for the UPnP sniffer and as the isSniffing state that
     * gates onFound and onLost.
     */
    private AtomicBoolean _isUpnpSnifferStarted;
    private ScheduledExecutorService _updateCamerasExecutor;
    private UpnpSniffer _upnpSniffer;

    /**
     * Holds every pending support check and description request so reset can dispose them; clear,
     * unlike dispose, leaves it usable for the next start.
     */
    private final CompositeDisposable _compositeDisposable = new CompositeDisposable();

    /**
     * Instantiates a new {@code CameraSniffer} object.
     *
     * @param context          The application context.
     * @param cameraSnifferListener Callback for sniffer events.
     */
    public CameraSniffer(@NonNull Context context, @NonNull CameraSnifferListener cameraSnifferListener) {
        // Uses the base URL of the default environment.
        this(context, cameraSnifferListener, Environments.DEFAULT_ENVIRONMENT.getBaseUrl());
    }

    /**
     * Instantiates a new {@code CameraSniffer} object.
     *
     * @param context          The application context.
     * @param cameraSnifferListener Callback for sniffer events.
     * @param baseUrl          The base URL.
     */
    public CameraSniffer(@NonNull Context context, @NonNull CameraSnifferListener cameraSnifferListener, @NonNull String baseUrl) {
        _isUpnpSnifferStarted = new AtomicBoolean(false);
        _context = context;
        _cameraSnifferListener = cameraSnifferListener;
        _baseUrl = baseUrl;

        // Concurrent maps let the task iterate while support-check callbacks add or remove
        // entries, without a ConcurrentModificationException.
        _upToDateCameras = new ConcurrentHashMap<>();
        _foundCameras = new ConcurrentHashMap<>();
        _lostCameras = new HashSet<>();

        // One UpnpSniffer instance is reused across every start and stop cycle.
        _upnpSniffer = new UpnpSniffer(_context);
    }

    /**
     * Requests run one after another, because each failure starts the next port from its error
     * callback: 80 fails, then 49152, then 1900, then index 3 equals the array length and the
     * alibi request runs. Only a failed alibi request produces a listener error.
     */
    private void fetchUpnpConfigurationByIp(String ip, int portIndex) {
        if (portIndex < UPNP_CONFIGURATION_PORTS.length) {
            int port = UPNP_CONFIGURATION_PORTS[portIndex];

            String baseUrl = "http://" + ip + ":" + port;
            // Each attempt builds its own client for that host and port, asking for XML.
            CameraClient client = new CameraClientImpl(baseUrl, null, "application/xml");

            _compositeDisposable.add(client.getService().getUpnpDeviceDescription()
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            (response) -> { handleUpnpDescriptionByIp(response, ip); },
                            (ex) -> {
                                Log.e(TAG, "getUpnpDeviceDescription()::Failed", ex);
                                fetchUpnpConfigurationByIp(ip, portIndex + 1);
                            })
            );
        } else {
            // All regular ports failed, fall back to the alibi description
            String baseUrl = "http://" + ip + ":" + UPNP_CONFIGURATION_PORT_ALIBI;
            CameraClient client = new CameraClientImpl(baseUrl, null, "application/xml");

            _compositeDisposable.add(client.getService().getUpnpAlibiDeviceDescription()
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            (response) -> { handleUpnpDescriptionByIp(response, ip); },
                            (ex) -> {
                                Log.e(TAG, "getUpnpAlibiDeviceDescription()::Failed", ex);
                                // true makes the error reach the listener even when not sniffing,
                                // since a manual search does not depend on the sniffer running.
                                onSnifferError(MobileSdkErrorFactory.getErrorByCode(14), true);
                            })
            );
        }
    }

    private CameraSnifferListener getListener() {
        return this._cameraSnifferListener;
    }

    private void handleUpnpDescriptionByIp(UpnpDeviceDescription description, String ip) {
        // Construct device presentation by UPNP description
        String portString = description.device.presentationUrl != null ? description.device.presentationUrl : "";
        portString = portString.substring(portString.lastIndexOf(':') + 1);
        if (portString.indexOf('/') >= 0) {
            portString = portString.substring(0, portString.indexOf('/'));
        }

        Address address = new Address(
                ip,
                !portString.isEmpty() && TextUtils.isDigitsOnly(portString) ? portString : "80",
                SnifferUtils.getFormattedMacAddress(description.device.serialNumber, ":")
        );
        DeviceModelInfo deviceModelInfo = new DeviceModelInfo(
                description.device.manufacturer,
                description.device.modelNumber
        );
        Device device = new Device(address, deviceModelInfo, 0);

        // Check if it's supported
        _compositeDisposable.add(_supportedDevicesManager.isDeviceSupported(device)
                .subscribe(
                        isSupported -> {
                            if (isSupported) {
                                onDeviceFoundManually(device);
                            } else {
                                onSnifferError(
                                        MobileSdkErrorFactory.getErrorByCode(
                                                MobileSdkError.MobileSdkErrorVersion.VERSION_2.value(),
                                                3,
                                                MobileSdkError.MobileSdkModule.CLOUDCAM.value(),
                                                MobileSdkError.ApiCode.DEVICE_TYPES_A.value(),
                                                "The device is not supported"
                                        ),
                                        true
                                );
                            }
                        },
                        ex -> {
                            Log.e(TAG, "isDeviceSupported()::Failed", ex);
                            onSnifferError(
                                    MobileSdkErrorFactory.getAddCloudCamError(
                                            ex,
                                            MobileSdkError.ApiCode.DEVICE_TYPES_A.value(),
                                            MobileSdkError.MobileSdkErrorVersion.VERSION_2.value()
                                    ),
                                    true
                            );
                        }
                )
        );
    }

    /**
     * Only stores the camera; the scheduled task decides whether to announce it. A camera needs a
     * supported model and a non-empty MAC. Stripping the MAC merges differently formatted
     * sightings of one camera, and the first sighting in a window wins. Before storing, the MAC is
     * rewritten with dash separators and the port is filled in.
     */
    private void onCameraFound(Device device) {
        _compositeDisposable.add(_supportedDevicesManager.isDeviceSupported(device)
                .subscribe(
                        isSupported -> {
                            if (isSupported) {
                                String deviceMac = device.getAddress().getMac();
                                if (!TextUtils.isEmpty(deviceMac)) {
                                    String strippedMac = SnifferUtils.getStrippedMacAddress(deviceMac);

                                    if (!_foundCameras.containsKey(strippedMac)) {
                                        device.getAddress().setMac(SnifferUtils.getFormattedMacAddress(strippedMac, "-"));
                                        prepareCameraPort(device);
                                        _foundCameras.put(strippedMac, device);
                                    }
                                } else {
                                    Log.w(TAG, "onCameraFound()::Invalid MAC: " + deviceMac);
                                }
                            } else {
                                DeviceModelInfo deviceModelInfo = device.getDeviceModelInfo();
                                Log.w(TAG, String.format("onCameraFound()::Unsupported device: [%s %s]",
                                        deviceModelInfo.getBrand(), deviceModelInfo.getModel()));
                            }
                        }, ex -> {
                            DeviceModelInfo deviceModelInfo = device.getDeviceModelInfo();
                            Log.e(TAG, String.format("onCameraFound()::Unsupported device: [%s %s]",
                                    deviceModelInfo.getBrand(), deviceModelInfo.getModel()), ex);
                        })
        );
    }

    /**
     * Removing the entry only makes the camera look unseen in this window; the task still needs it
     * absent at two runs before onLost fires.
     */
    private void onCameraLost(Device device) {
        _compositeDisposable.add(_supportedDevicesManager.isDeviceSupported(device)
                .subscribe(
                        isSupported -> {
                            if (isSupported) {
                                String deviceMac = device.getAddress().getMac();
                                if (!TextUtils.isEmpty(deviceMac)) {
                                    String strippedMac = SnifferUtils.getStrippedMacAddress(deviceMac);
                                    _foundCameras.remove(strippedMac);
                                } else {
                                    Log.w(TAG, "onCameraLost()::Invalid MAC: " + deviceMac);
                                }
                            } else {
                                DeviceModelInfo deviceModelInfo = device.getDeviceModelInfo();
                                Log.w(TAG, String.format("onCameraLost()::Unsupported device: [%s %s]",
                                        deviceModelInfo.getBrand(), deviceModelInfo.getModel()));
                            }
                        }, ex -> {
                            DeviceModelInfo deviceModelInfo = device.getDeviceModelInfo();
                            Log.e(TAG, String.format("onCameraFound()::Unsupported device: [%s %s]",
                                    deviceModelInfo.getBrand(), deviceModelInfo.getModel()), ex);
                        })
        );
    }

    /**
     * Events arriving after stopSniffing are dropped because isSniffing is then false.
     */
    private void onDeviceFound(Device device) {
        CameraSnifferListener listener = getListener();
        if (listener != null && isSniffing()) {
            listener.onFound(device);
        }
    }

    /**
     * Not gated by isSniffing, because manual searches work while the sniffer is stopped.
     */
    private void onDeviceFoundManually(Device device) {
        CameraSnifferListener listener = getListener();
        if (listener != null) {
            listener.onFoundManually(device);
        }
    }

    private void onDeviceLost(Device device) {
        CameraSnifferListener listener = getListener();
        if (listener != null && isSniffing()) {
            listener.onLost(device);
        }
    }

    /**
     * ignoreSnifferState lets start failures and manual-search errors through, since in those
     * cases the sniffer is not running.
     */
    private void onSnifferError(MobileSdkError error, boolean ignoreSnifferState) {
        CameraSnifferListener listener = getListener();
        if (listener != null && (ignoreSnifferState || isSniffing())) {
            listener.onError(error);
        }
    }

    private void prepareCameraPort(Device device) {
        // Fix port and some legacy format issues
        if (TextUtils.isEmpty(device.getAddress().getPort())) {
            String ip = device.getAddress().getIp().replace("http://", "");

            if (ip.contains(":")) {
                int lastIndex = ip.lastIndexOf(":");
                String port = ip.substring(lastIndex + 1).replace("/", "");

                device.getAddress().setPort(port);
                ip = ip.substring(0, lastIndex);
            } else {
                device.getAddress().setPort("80");
            }

            device.getAddress().setIp(ip);
        }
    }

    /**
     * Shuts down the task and empties all three caches, so a later start announces every camera
     * again. Clearing the disposables stops pending support checks from refilling _foundCameras
     * after the stop.
     */
    private void reset() {
        if (_updateCamerasExecutor != null) {
            _updateCamerasExecutor.shutdownNow();
        }

        _upToDateCameras.clear();

        _foundCameras.clear();
        _lostCameras.clear();

        _compositeDisposable.clear();
    }

    /**
     * A new executor is created on each start, because reset shuts down the previous one and a
     * shut-down executor cannot be reused.
     */
    private void startUpdateCamerasTask() {
        _updateCamerasExecutor = Executors.newSingleThreadScheduledExecutor();

        _updateCamerasExecutor.scheduleAtFixedRate(
                () -> {
                    // Notify "found" event
                    List<Device> cacheCameras = new ArrayList<>();

                    // Any camera found in this window but not yet announced is copied into
                    // _upToDateCameras and queued for onFound.
                    Iterator<String> it = _foundCameras.keySet().iterator();

                    while (it.hasNext()) {
                        String mac = it.next();
                        if (!_upToDateCameras.containsKey(mac)) {
                            Device device = _foundCameras.get(mac);
                            if (device != null) {
                                _upToDateCameras.put(mac, device);
                                cacheCameras.add(device);
                            }
                        }

                        // A sighting in this window cancels a loss that was pending from the
                        // previous run.
                        _lostCameras.remove(mac);
                    }

                    if (!cacheCameras.isEmpty()) {
                        Log.d(TAG, "Cameras found: " + cacheCameras.size());
                        for (Device device : cacheCameras) {
                            onDeviceFound(device);
                        }
                    }

                    // Remove lost cameras
                    cacheCameras.clear();

                    // MACs still pending here were absent at the previous run and in this window,
                    // so they are dropped from the announced set and reported lost.
                    for (String mac : _lostCameras) {
                        Device camera = _upToDateCameras.remove(mac);
                        if (camera != null) {
                            cacheCameras.add(camera);
                        }
                    }

                    if (!cacheCameras.isEmpty()) {
                        Log.d(TAG, "Cameras lost: " + cacheCameras.size());
                        for (Device device : cacheCameras) {
                            onDeviceLost(device);
                        }
                    }

                    // Prepare currently found MACs to be marked as "lost" on the next iteration
                    _lostCameras.clear();

                    // Announced cameras missing from this window become pending losses and are
                    // confirmed or cancelled at the next run.
                    for (String mac : _upToDateCameras.keySet()) {
                        if (!_foundCameras.containsKey(mac)) {
                            _lostCameras.add(mac);
                        }
                    }

                    // Clearing the window must follow the loss scan above, which reads it to find
                    // absent cameras.
                    _foundCameras.clear();

                    // Called after the window is cleared, so cameras reported by the restarted
                    // sniffer count toward the next run.
                    _upnpSniffer.forceRestart();
                },
                UPDATE_CAMERAS_INITIAL_TIMEOUT_IN_SEC,
                UPDATE_CAMERAS_TIMEOUT_IN_SEC,
                TimeUnit.SECONDS
        );
    }

    /**
     * compareAndSet makes a second start only log a warning. The listener is set on every start,
     * routing additions and removals to onCameraFound and onCameraLost.
     */
    private void startUpnpSniffer() {
        // Start the UPnP Sniffer unless it is already running
        if (_isUpnpSnifferStarted.compareAndSet(false, true)) {
            _upnpSniffer.setSnifferListener(new UpnpSniffer.UpnpSnifferListener() {
                @Override
                public void onCameraAdded(Device device) {
                    CameraSniffer.this.onCameraFound(device);
                }

                @Override
                public void onCameraRemoved(Device device) {
                    CameraSniffer.this.onCameraLost(device);
                }
            });

            _upnpSniffer.startSniffer();
        } else {
            Log.w(TAG, "startUpnpSniffer()::Already running");
        }
    }

    private void stopUpnpSniffer() {
        // Flips the flag before stopping, so isSniffing turns false and later callbacks are
        // ignored.
        if (_isUpnpSnifferStarted.compareAndSet(true, false)) {
            _upnpSniffer.stopSniffer();
        } else {
            Log.w(TAG, "stopUpnpSniffer()::Not started");
        }
    }

    /**
     * @return Possibly empty list of the found cameras.
     */
    public List<Device> getFoundDevices() {
        // Returns a copy holding only announced cameras; sightings still waiting for the next task
        // run are not included.
        return new ArrayList<>(this._upToDateCameras.values());
    }

    /**
     * @return {@code true} if sniffer is running and {@code false} otherwise.
     */
    public boolean isSniffing() {
        return this._isUpnpSnifferStarted.get();
    }

    public void searchDeviceManuallyAt(String ip) {
        // Starts at index 0, so port 80 is tried first.
        fetchUpnpConfigurationByIp(ip, 0);
    }

    @Override
    public void setProvider(@NonNull AccessTokenProvider provider) {
        // The token is read once here and handed to a new SupportedDevicesManager; a later
        // provider replaces that manager.
        _accessTokenProvider = provider;

        _supportedDevicesManager = new SupportedDevicesManager(
                this._baseUrl,
                provider.getAccessToken()
        );
    }

    /**
     * Starts detection of the compatible cameras.
     */
    public void startSniffing() {
        // Restarting goes through stopSniffing, which empties the caches, so cameras already known
        // are announced again.
        if (this.isSniffing()) {
            this.stopSniffing();
        }

        // Check if external AccessTokenProvider is provided
        if (_accessTokenProvider == null) {
            // Returns before anything starts, so the flag stays false and no task is scheduled.
            onSnifferError(MobileSdkErrorFactory.getErrorByCode(1,
                    CameraSnifferListener.ERROR_REASON_TOKEN_PROVIDER_NOT_SET), true);
            return;
        }

        // Check if WiFi enabled
        if (SnifferUtils.checkIfWifiConnected(this._context)) {
            // The sniffer starts before the task, and the task's first run waits 3 seconds so the
            // first window can collect sightings.
            startUpnpSniffer();
            startUpdateCamerasTask();
        } else {
            onSnifferError(MobileSdkErrorFactory.getErrorByCode(1,
                    CameraSnifferListener.ERROR_REASON_WIFI_DISABLED), true);
        }
    }

    /**
     * Stops supported devices detection.
     * Cancels all tasks and cleans up internal data storage.
     */
    public void stopSniffing() {
        // Stopping the sniffer first makes isSniffing false before reset runs. reset still runs if
        // the sniffer was never started.
        stopUpnpSniffer();
        reset();
    }
}
