package app.mobile.sdk.core.remote.api.stream;

/**
 * The cloud's stream calls; no caller uses one yet.
 */
public interface StreamApi {
}
