package com.norlenex.nubo.application;

import app.camera.core.data.service.camera.CameraStore;
import app.data.upgrade.FirmwareUpgradeManager;
import app.data.upgrade.FirmwareUpgrader;
import app.shared.core.data.local.prefs.SecurityStateManager;
import app.model.ModelNameProvider;

/**
 * The app's long-lived services.
 */
public class AppComponent {

    private final FirmwareUpgrader firmwareUpgrader = new FirmwareUpgrader();
    private final FirmwareUpgradeManager firmwareUpgradeManager = new FirmwareUpgradeManager();
    private final CameraStore cameraStore = new CameraStore();
    private final SecurityStateManager securityStateManager = new SecurityStateManager();
    private final ModelNameProvider modelNameProvider = new ModelNameProvider();

    public FirmwareUpgrader getFirmwareUpgrader() {
        return firmwareUpgrader;
    }

    public FirmwareUpgradeManager getFirmwareUpgradeManager() {
        return firmwareUpgradeManager;
    }

    public CameraStore getCameraStore() {
        return cameraStore;
    }

    public SecurityStateManager getSecurityStateManager() {
        return securityStateManager;
    }

    public ModelNameProvider getModelNameProvider() {
        return modelNameProvider;
    }
}
