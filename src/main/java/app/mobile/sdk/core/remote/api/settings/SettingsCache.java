package app.mobile.sdk.core.remote.api.settings;

/**
 * The settings the API layer keeps between calls; none are kept yet.
 */
public class SettingsCache {
}
