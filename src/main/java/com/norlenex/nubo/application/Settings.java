package com.norlenex.nubo.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its shared preferences.
 */
public class Settings {

    static final String PREFERENCES = "settings";
    static final String FEATURE_ENABLED = "feature_enabled";

    private final SharedPreferences preferences;

    Settings(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Whether zones can be swiped away from the zones dashboard (to delete them); on unless set off. */
    public boolean isFeatureEnabled() {
        return preferences.getBoolean(FEATURE_ENABLED, true);
    }
}
