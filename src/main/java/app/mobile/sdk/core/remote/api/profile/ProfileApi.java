package app.mobile.sdk.core.remote.api.profile;

/**
 * The cloud's profile calls; no caller uses one yet.
 */
public interface ProfileApi {
}
