package app.core.client.data.repository.service;

import app.data.model.AddedCamera;

import io.reactivex.Observable;

import java.util.List;

/**
 * The account's cameras: the current list, then each change.
 */
public interface DeviceRepository {

    Observable<List<AddedCamera>> getCameras();
}
