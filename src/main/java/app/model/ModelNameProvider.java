package app.model;

import android.util.SparseArray;

import com.norlenex.nubo.application.M2Application;
import com.zenvalin.mobile_sdk.api.server.model.DeviceType;

import io.reactivex.Completable;

/**
 * The names of the camera models (the cloud's device types) by their ids, once loaded from the
 * cloud.
 */
public class ModelNameProvider {
    private final SparseArray<String> names = new SparseArray<>();

    /** Loads the names of the device types that the cloud knows now. */
    public Completable load() {
        return M2Application.getApiClient().getCameraApi().getDeviceTypes()
                .doOnSuccess(deviceTypes -> {
                    synchronized (names) {
                        for (DeviceType deviceType : deviceTypes) {
                            names.put(deviceType.deviceTypeId, deviceType.display.model);
                        }
                    }
                })
                .ignoreElement();
    }

    /** The model's name; null for a model not loaded. */
    public String getModelName(int modelId) {
        synchronized (names) {
            return names.get(modelId);
        }
    }
}
