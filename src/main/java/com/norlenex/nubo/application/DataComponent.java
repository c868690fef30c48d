package com.norlenex.nubo.application;

import android.content.Context;

import app.data.upgrade.FirmwareUpgrader;
import app.feed.filter.FilterDao;
import app.shared.core.data.local.prefs.FeedFilterPreferences;
import app.shared.core.data.local.prefs.SecurityStateManager;

/**
 * The app's long-lived data stores.
 */
public class DataComponent {

    private final FeedFilterPreferences feedFilterPreferences;
    private final FilterDao filterDao;
    private final SecurityStateManager securityStateManager = new SecurityStateManager();
    private final FirmwareUpgrader cameraUpdateManager;

    DataComponent(Context context, FirmwareUpgrader firmwareUpgrader) {
        feedFilterPreferences = new FeedFilterPreferences(context);
        filterDao = new FilterDao(context);
        cameraUpdateManager = firmwareUpgrader;
    }

    public FeedFilterPreferences getFeedFilterPreferences() {
        return feedFilterPreferences;
    }

    public FilterDao getFilterDao() {
        return filterDao;
    }

    public SecurityStateManager getSecurityStateManager() {
        return securityStateManager;
    }

    /** The cameras' firmware upgrades: the app's one FirmwareUpgrader. */
    public FirmwareUpgrader getCameraUpdateManager() {
        return cameraUpdateManager;
    }
}
