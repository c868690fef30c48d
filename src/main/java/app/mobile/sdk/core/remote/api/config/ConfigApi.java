package app.mobile.sdk.core.remote.api.config;

/**
 * The cloud's configuration calls; no caller uses one yet.
 */
public interface ConfigApi {
}
