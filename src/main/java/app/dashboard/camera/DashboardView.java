/*
 * Callbacks the camera repository uses to push connectivity, upgradable cameras and camera lists
 * to the dashboard.
 */
package app.dashboard.camera;

import app.core.client.feature.common.mvp.BaseView;
import app.data.model.AddedCamera;

import java.util.List;

public interface DashboardView extends BaseView {

    void setOnlineState(boolean isOnline);

    void showUpgradableCameras(List<AddedCamera> cameras);

    void updateCameras(List<AddedCamera> cameras);
}
