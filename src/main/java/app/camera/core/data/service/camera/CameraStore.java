package app.camera.core.data.service.camera;

import com.norlenex.nubo.data.model.WifiStatus;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the app keeps about its cameras while it runs: which cameras stream on screen, and the
 * Wi-Fi state each camera last reported, with the network it is connected to.
 */
public class CameraStore {

    private final Set<Long> streamingCameras = ConcurrentHashMap.newKeySet();
    private final Map<Long, WifiStatus> connectedNetworks = new ConcurrentHashMap<>();

    /** Marks whether the camera's stream is on screen (a doorbell call, for one). */
    public void setStreaming(long cameraId, boolean streaming) {
        if (streaming) {
            streamingCameras.add(cameraId);
        } else {
            streamingCameras.remove(cameraId);
        }
    }

    /** The camera's last reported Wi-Fi; before any report, Wi-Fi off and no network. */
    public WifiStatus getConnectedNetwork(long cameraId) {
        WifiStatus network = connectedNetworks.get(cameraId);
        return network != null ? network : new WifiStatus();
    }

    public void setConnectedNetwork(long cameraId, WifiStatus network) {
        connectedNetworks.put(cameraId, network);
    }

    public void clearConnectedNetwork(long cameraId) {
        connectedNetworks.remove(cameraId);
    }
}
