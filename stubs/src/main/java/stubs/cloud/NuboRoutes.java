package stubs.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The cloud's side of the Nubo cameras: where a Nubo camera reports that it is on line, by its
 * serial number (CONNECT_PATH), and whether a camera added by its serial number is on line.
 */
public final class NuboRoutes {

    public static final String CONNECT_PATH = "/nubo/connect";

    private NuboRoutes() {
    }

    static void register(CloudServer server) {
        server.route("POST", CONNECT_PATH, request -> {
            server.state.connectedCameras.add(request.query.get("serial"));
            return CloudServer.Reply.empty(200);
        });
    }

    /** True for a camera added by the serial number of a Nubo camera that has reported. */
    static boolean isConnected(CloudState state, JsonObject camera) {
        JsonElement hardwareId = camera.get("hardwareId");
        return hardwareId instanceof JsonObject && ((JsonObject) hardwareId).has("serial")
                && state.connectedCameras.contains(((JsonObject) hardwareId).get("serial").getAsString());
    }
}
