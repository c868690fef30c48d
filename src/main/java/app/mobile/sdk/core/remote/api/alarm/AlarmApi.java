package app.mobile.sdk.core.remote.api.alarm;

/**
 * The cloud's alarm calls; no caller uses one yet.
 */
public interface AlarmApi {
}
