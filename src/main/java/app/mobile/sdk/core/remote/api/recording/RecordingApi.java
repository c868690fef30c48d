package app.mobile.sdk.core.remote.api.recording;

/**
 * The cloud's recording calls; no caller uses one yet.
 */
public interface RecordingApi {
}
