package app.shared.core.ui.home.contract;

import app.core.client.feature.common.mvp.BaseView;

/**
 * A zone's home screen, as its presenter and its pages drive it.
 */
public interface HomeView extends BaseView {

    /** Opens the camera's settings; may be called from any thread. */
    void onCameraSettingsRequested(long cameraId);

    /** Opens the camera's setup; may be called from any thread. */
    void onCameraSetupRequested(long cameraId);

    long getZoneId();

    void setZoneName(String zoneName);
}
