package app.mobile.sdk.core.remote.api.repository;

/**
 * The cloud's session calls for cameras, as ServiceLocator.getCameraRepository() hands them out;
 * no caller uses one yet.
 */
public interface CameraRepository {
}
