package app.mobile.sdk.core.remote.api.event;

/**
 * The cloud's event calls; no caller uses one yet.
 */
public interface EventApi {
}
