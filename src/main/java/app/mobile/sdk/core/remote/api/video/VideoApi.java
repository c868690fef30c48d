package app.mobile.sdk.core.remote.api.video;

/**
 * The cloud's video calls; no caller uses one yet.
 */
public interface VideoApi {
}
