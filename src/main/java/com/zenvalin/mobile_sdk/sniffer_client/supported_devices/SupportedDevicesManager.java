package com.zenvalin.mobile_sdk.sniffer_client.supported_devices;

import com.zenvalin.mobile_sdk.api.server.ServerClient;
import com.zenvalin.mobile_sdk.api.server.ServerClientImpl;
import com.zenvalin.mobile_sdk.api.server.model.SnifferDeviceType;
import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.data.DeviceModelInfo;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.functions.Action;

/**
 * Fetches the server's device type list once and keeps types whose API family is listed below.
 * Discovered devices are then matched against it by brand and model.
 */
public class SupportedDevicesManager {
    
    public static final String FAMILY_SUNELL = "Sunell";
    public static final String FAMILY_ALIBI = "Alibi";
    public static final String FAMILY_DAHUA_V2 = "DahuaV2";
    public static final String FAMILY_CLOUD_CAMERA = "CloudCamera";
    public static final String FAMILY_CAMERASPECV20 = "CameraSpecV20";
    

    public static final int INVALID_DEVICE_TYPE_ID = -1;
    /**
     * Only device types whose localConnection.apiFamilyId equals one of these, ignoring case, are
     * cached.
     */
    private static final String[] SUPPORTED_API_FAMILY_IDS = {
            FAMILY_CLOUD_CAMERA,
            FAMILY_SUNELL,
            FAMILY_ALIBI,
            FAMILY_DAHUA_V2,
            FAMILY_CAMERASPECV20
    };

    private final List<SnifferDeviceType> _deviceTypes = new ArrayList<>();
    private final Semaphore _semaphore = new Semaphore(1);
    private final ServerClient _serverClient;
    private final CompositeDisposable _compositeDisposable = new CompositeDisposable();

    public SupportedDevicesManager(String baseUrl, String authToken) {
        _serverClient = new ServerClientImpl(baseUrl, authToken, "application/json", 185L);
    }

    /**
     * Get the supported device type ID of the passed device. On a match, the device model info
     * is replaced with the 'display' brand and model and the device type ID is set on the device.
     *
     * @param device           passed device
     * @param supportedDevices list of supported device types
     * @return type ID if matched, else {@link #INVALID_DEVICE_TYPE_ID}
     */
    private int getDeviceTypeId(Device device, List<SnifferDeviceType> supportedDevices) {
        for (SnifferDeviceType supportedDevice : supportedDevices) {
            // Brand and model are both compared case-insensitively, and the first match in list
            // order wins.
            if (supportedDevice.sniffer.brand.equalsIgnoreCase(device.getDeviceModelInfo().getBrand())
                    && supportedDevice.sniffer.model.equalsIgnoreCase(device.getDeviceModelInfo().getModel())) {

                // Update the device model name to the 'display' name
                device.setDeviceModelInfo(new DeviceModelInfo(
                        supportedDevice.display.brand,
                        supportedDevice.display.model
                ));
                // The passed device is changed on a match, so callers see the display name and
                // type ID afterwards.
                device.setTypeId(supportedDevice.deviceTypeId);

                return supportedDevice.deviceTypeId;
            }
        }

        return INVALID_DEVICE_TYPE_ID; // Did not match
    }

    private Single<List<SnifferDeviceType>> getSupportedDevices() {
        return Single.defer(() -> {
        try {
            // The permit serialises the empty-check and fill of _deviceTypes. On the fetch path it
            // stays held until the server result has been added, so a concurrent caller blocks its
            // thread here until then.
            _semaphore.acquire();
        } catch (InterruptedException exception) {
            return Single.error(exception);
        }

        if (_deviceTypes.isEmpty()) {
            AtomicBoolean released = new AtomicBoolean();
            Action release = () -> {
                if (released.compareAndSet(false, true)) {
                    _semaphore.release();
                }
            };
            return _serverClient.api().getSnifferDeviceTypeList()
                    .subscribeOn(Schedulers.io())
                    .onErrorReturnItem(Collections.emptyList())
                    .map(deviceTypeList -> {
                        for (SnifferDeviceType deviceType : deviceTypeList) {
                            if (isModelSupported(deviceType.localConnection.apiFamilyId)) {
                                _deviceTypes.add(deviceType);
                            }
                        }
                        // Released after the list is filled, so no second caller can see a
                        // half-filled cache; doFinally releases it on an error or a dispose.
                        release.run();
                        return _deviceTypes;
                    })
                    .doFinally(release);
        }

        _semaphore.release();

        // Returns the cached list itself, the same instance every call shares.
        return Single.just(_deviceTypes);
        });
    }

    // Method to check if device is supported
    public Single<Boolean> isDeviceSupported(Device device) {
        // Emits true when the device matched a supported type. Matching also updates the device's
        // model info and type ID.
        return getSupportedDevices().map(supportedDevices -> {
            int deviceTypeId = getDeviceTypeId(device, supportedDevices);
            return deviceTypeId != INVALID_DEVICE_TYPE_ID;
        });
    }

    /**
     * Check if the API family is supported by the sniffer manager
     *
     * @param modelId server API family id
     * @return true if the API family is supported
     */
    private boolean isModelSupported(String modelId) {
        for (String id : SUPPORTED_API_FAMILY_IDS) {
            if (id.equalsIgnoreCase(modelId)) {
                return true;
            }
        }
        return false;
    }
    
    // Dispose of held subscriptions
    public void teardown() {
        _compositeDisposable.dispose();
    }
}
