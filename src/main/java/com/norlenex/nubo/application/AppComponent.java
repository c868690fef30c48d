package com.norlenex.nubo.application;

import app.data.upgrade.FirmwareUpgradeManager;
import app.data.upgrade.FirmwareUpgrader;
import app.model.ModelNameProvider;

/**
 * The app's long-lived services.
 */
public class AppComponent {

    private final FirmwareUpgrader firmwareUpgrader = new FirmwareUpgrader();
    private final FirmwareUpgradeManager firmwareUpgradeManager = new FirmwareUpgradeManager();
    private final ModelNameProvider modelNameProvider = new ModelNameProvider();

    public FirmwareUpgrader getFirmwareUpgrader() {
        return firmwareUpgrader;
    }

    public FirmwareUpgradeManager getFirmwareUpgradeManager() {
        return firmwareUpgradeManager;
    }

    public ModelNameProvider getModelNameProvider() {
        return modelNameProvider;
    }
}
