package app.mobile.sdk.core.remote.api.status;

/**
 * The cloud's camera status calls; no caller uses one yet.
 */
public interface StatusApi {
}
