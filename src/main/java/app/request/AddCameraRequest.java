package app.request;

import com.norlenex.nubo.application.M2Application;

import app.data.model.AddedCamera;

import java.util.List;

/**
 * What follows the addition of a camera: the account's zones and cameras are fetched again from
 * the cloud, so that the app shows the new camera in its zone.
 */
public class AddCameraRequest {

    /** Blocks until the zones and cameras are fetched; returns the cameras. */
    public List<AddedCamera> execute() {
        return M2Application.getAppSession().reload().blockingGet();
    }
}
