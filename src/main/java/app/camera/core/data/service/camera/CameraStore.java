package app.camera.core.data.service.camera;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the app keeps about its cameras while it runs.
 */
public class CameraStore {

    private final Set<Long> streamingCameras = ConcurrentHashMap.newKeySet();

    /** Marks whether the camera's stream is on screen (a doorbell call, for one). */
    public void M(long cameraId, boolean streaming) {
        if (streaming) {
            streamingCameras.add(cameraId);
        } else {
            streamingCameras.remove(cameraId);
        }
    }
}
