package app.mobile.sdk.core.remote.api.notification;

/**
 * The cloud's notification calls; no caller uses one yet.
 */
public interface NotificationApi {
}
