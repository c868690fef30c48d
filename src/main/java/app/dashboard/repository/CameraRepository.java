/*
 * Ties a dashboard view to one zone's cameras through three subscriptions kept in one
 * CompositeDisposable: the session's camera stream, network state delivered on the main thread,
 * and the zone's upgradable cameras. registerView and unregisterView belong in pairs; registering
 * twice without unregistering keeps both views subscribed.
 */
package app.dashboard.repository;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.receivers.NetworkChangeReceiver;

import app.dashboard.camera.DashboardView;
import app.data.model.AddedCamera;
import app.session.AppSession;
import app.shared.core.common.logging.Logger2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A zone's cameras for the dashboard. While a view is registered it is told of the cameras and
 * their changes, of whether the cloud can be reached (the cameras are fetched again when it can
 * be once more), and, once, of the cameras that the cloud can upgrade.
 */
public class CameraRepository {

    private static final String TAG = "CameraRepository";

    private final AppSession dataManager;
    private final long zoneId;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Starts true, so a first CONNECTED after registering does not refresh; only a return from a
     * drop does.
     */
    private boolean online = true;

    public CameraRepository(AppSession dataManager, long zoneId) {
        this.dataManager = dataManager;
        this.zoneId = zoneId;
    }

    public void registerView(DashboardView view) {
        disposables.add(dataManager.observeCameras(zoneId)
                .subscribe(view::updateCameras, error -> Logger2.error(TAG, "observeCameras()::Failed", error)));
        disposables.add(NetworkChangeReceiver.observeNetworkState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> onNetworkState(view, state == NetworkChangeReceiver.CONNECTED)));
        // Empty id lists are filtered out, so the view hears of upgrades only when at least one
        // camera in the zone has one.
        disposables.add(M2Application.getAppComponent().getFirmwareUpgrader()
                .getUpgradableCameras(false, zoneId)
                .filter(ids -> !ids.isEmpty())
                .subscribe(ids -> view.showUpgradableCameras(cameras(ids)),
                        error -> Logger2.error(TAG, "getUpgradableCameras()::Failed", error)));
    }

    public void unregisterView() {
        // clear() disposes the subscriptions but keeps the container usable, so registerView can
        // be called again afterwards.
        disposables.clear();
    }

    public AddedCamera getCamera(long cameraId) {
        return dataManager.getCamera(cameraId);
    }

    private void onNetworkState(DashboardView view, boolean connected) {
        // Example: DISCONNECTED sets online to false; the next CONNECTED sees connected && !online
        // and asks for a refresh with an empty list.
        if (connected && !online) {
            dataManager.refresh(Collections.emptyList());
        }
        online = connected;
        view.setOnlineState(connected);
    }

    /**
     * Ids whose camera the session returns as null are skipped, so the result can be shorter than
     * the ids.
     */
    private List<AddedCamera> cameras(List<Long> cameraIds) {
        List<AddedCamera> cameras = new ArrayList<>();
        for (long cameraId : cameraIds) {
            AddedCamera camera = dataManager.getCamera(cameraId);
            if (camera != null) {
                cameras.add(camera);
            }
        }
        return cameras;
    }
}
