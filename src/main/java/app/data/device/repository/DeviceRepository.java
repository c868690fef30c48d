package app.data.device.repository;

import app.data.model.AddedCamera;

import java.util.List;

/**
 * The account's cameras as the app holds them now.
 */
public interface DeviceRepository {

    List<AddedCamera> getCameras();
}
