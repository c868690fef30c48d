package app.mobile.sdk.core.remote.api.deviceinfo;

/**
 * The cloud's device information calls; no caller uses one yet.
 */
public interface DeviceInfoApi {
}
