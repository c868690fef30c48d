package app.api.repository;

import app.data.model.AddedCamera;

import io.reactivex.Single;

/**
 * The account's cameras, one by one.
 */
public interface CameraRepository {

    /** The camera of the account with that id. */
    Single<AddedCamera> fetchCamera(Long cameraId);
}
