package app.data.upgrade;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import app.data.firmware.FirmwareStatus;
import app.data.model.AddedCamera;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Asks the user to upgrade the firmware of cameras, and has the cloud upgrade them.
 */
public class FirmwareUpgradeManager {

    /** Told of each camera's upgrade, on the main thread. */
    public interface Callback {
        void onResult(long cameraId, boolean upgraded);
    }

    /**
     * Shows the upgrade prompt for the given cameras (nothing when there are none); when the user
     * accepts, each camera's upgrade is started on the cloud.
     *
     * @param cancelable whether the prompt may be dismissed without an answer
     */
    public void showDeleteConfirmation(Activity activity, Set<Long> cameraIds, boolean cancelable, Callback callback) {
        if (cameraIds.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.FirmwareUpgradeTitle)
                .setMessage(activity.getResources().getQuantityString(R.plurals.FirmwareUpgradeMessage,
                        cameraIds.size(), cameraIds.size()))
                .setCancelable(cancelable)
                .setPositiveButton(R.string.FirmwareUpgradeStart, (dialog, which) -> upgrade(cameraIds, callback))
                .setNegativeButton(R.string.FirmwareUpgradeLater, null)
                .show();
    }

    /** The upgrade prompt for the given cameras, as {@link #showDeleteConfirmation}. */
    public void startUpgrades(Activity activity, Set<AddedCamera> cameras, boolean cancelable, Callback callback) {
        Set<Long> cameraIds = new HashSet<>();
        for (AddedCamera camera : cameras) {
            cameraIds.add(camera.getId());
        }
        showDeleteConfirmation(activity, cameraIds, cancelable, callback);
    }

    /** Prompts again for one camera whose firmware still needs the upgrade. */
    public void showUpgradeDialog(Activity activity, FirmwareStatus status, String cameraName) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.FirmwareUpgradeTitle)
                .setMessage(activity.getString(R.string.FirmwareUpgradeCameraMessage, cameraName))
                .setPositiveButton(R.string.FirmwareUpgradeStart, (dialog, which) ->
                        upgrade(Collections.singleton(status.getCameraId()), (cameraId, upgraded) -> { }))
                .setNegativeButton(R.string.FirmwareUpgradeLater, null)
                .show();
    }

    private void upgrade(Set<Long> cameraIds, Callback callback) {
        for (long cameraId : cameraIds) {
            M2Application.getApiClient().getDeviceApi().upgradeFirmware(cameraId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> report(cameraId, true, callback),
                            error -> report(cameraId, false, callback));
        }
    }

    /** The firmware upgrader hears of each result too. */
    private static void report(long cameraId, boolean upgraded, Callback callback) {
        M2Application.getAppComponent().getFirmwareUpgrader().onUpgradeResult(cameraId, upgraded);
        callback.onResult(cameraId, upgraded);
    }
}
