package app.mobile.sdk.core.remote.api.photo;

/**
 * The cloud's photo calls; no caller uses one yet.
 */
public interface PhotoApi {
}
