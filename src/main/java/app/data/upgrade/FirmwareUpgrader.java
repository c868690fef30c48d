package app.data.upgrade;

import com.norlenex.nubo.application.M2Application;

import app.shared.core.common.logging.Logger2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.List;

/**
 * Finds the cameras whose firmware the cloud can upgrade.
 */
public class FirmwareUpgrader {

    private static final String TAG = "FirmwareUpgrader";

    /**
     * The ids of the account's cameras with a newer firmware, on the main thread. When the cloud
     * cannot be asked, no camera is offered.
     *
     * @param includeOffline also the cameras that are offline now
     */
    public Observable<List<Long>> loadCameraIds(boolean includeOffline) {
        return M2Application.getApiClient().getDeviceApi()
                .getUpgradableCameraIds(includeOffline)
                .doOnError(error -> Logger2.error(TAG, "loadCameraIds()::Failed", error))
                .onErrorReturnItem(Collections.emptyList())
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread());
    }
}
