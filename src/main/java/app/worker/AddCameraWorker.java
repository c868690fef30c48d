package app.worker;

import com.norlenex.nubo.application.M2Application;

import app.data.model.AddedCamera;
import app.request.AddCameraRequest;
import app.shared.core.common.logging.Logger2;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs an {@link AddCameraRequest} on the calling thread, then hands the id of the camera that
 * the request found new to the callback (-1 when there is none, or the request failed).
 */
public class AddCameraWorker implements Runnable {

    private static final String TAG = "AddCameraWorker";

    public interface Callback {
        void onDone(int cameraId);
    }

    private final AddCameraRequest request;
    private final Callback callback;

    public AddCameraWorker(AddCameraRequest request, Callback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        Set<Long> known = new HashSet<>();
        List<AddedCamera> before = M2Application.getAppSession().getCameras().blockingFirst();
        for (AddedCamera camera : before) {
            known.add(camera.getId());
        }
        int added = -1;
        try {
            for (AddedCamera camera : request.execute()) {
                if (!known.contains(camera.getId())) {
                    added = (int) camera.getId();
                }
            }
        } catch (RuntimeException e) {
            Logger2.error(TAG, "Failed to fetch the cameras", e);
        }
        callback.onDone(added);
    }
}
