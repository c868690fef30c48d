package app.data.upgrade;

import com.norlenex.nubo.application.M2Application;

import app.data.firmware.FirmwareStatus;
import app.data.model.AddedCamera;
import app.shared.core.common.logging.Logger2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the cameras whose firmware the cloud can upgrade, and tells of each prepared camera's
 * firmware after an upgrade was tried.
 */
public class FirmwareUpgrader {

    private static final String TAG = "FirmwareUpgrader";

    private final Map<Long, BehaviorSubject<FirmwareStatus>> statuses = new ConcurrentHashMap<>();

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

    /** The ids of a zone's cameras with a newer firmware, as {@link #loadCameraIds(boolean)}. */
    public Observable<List<Long>> getUpgradableCameras(boolean includeOffline, long zoneId) {
        return loadCameraIds(includeOffline).map(ids -> {
            List<Long> inZone = new ArrayList<>();
            for (AddedCamera camera : M2Application.getDataManager().getCamerasByZone(zoneId)) {
                if (ids.contains(camera.getId())) {
                    inZone.add(camera.getId());
                }
            }
            return inZone;
        });
    }

    /** Starts telling of the camera's firmware, until {@link #release(long)}. */
    public void prepare(long cameraId) {
        statuses.putIfAbsent(cameraId, BehaviorSubject.create());
    }

    /** The camera's firmware after each upgrade tried; nothing for a camera not prepared. */
    public Observable<FirmwareStatus> observeStatus(long cameraId) {
        BehaviorSubject<FirmwareStatus> status = statuses.get(cameraId);
        return status == null ? Observable.empty() : status;
    }

    public void release(long cameraId) {
        BehaviorSubject<FirmwareStatus> status = statuses.remove(cameraId);
        if (status != null) {
            status.onComplete();
        }
    }

    void onUpgradeResult(long cameraId, boolean upgraded) {
        BehaviorSubject<FirmwareStatus> status = statuses.get(cameraId);
        if (status != null) {
            status.onNext(new FirmwareStatus(cameraId, !upgraded));
        }
    }
}
