package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.UUID;

import stubs.cloud.CloudServer.HttpError;
import stubs.cloud.CloudServer.Reply;

/**
 * The cloud's paths that the camera SDK calls, as its ServerServiceApi writes them (all but the
 * streams and the recording chunks, which the media routes serve), and the PnP address where
 * cameras report to the cloud.
 */
public final class SdkRoutes {

    private static final String V23 = "/rest/v2.3";
    private static final String V24 = "/rest/v2.4";
    /** Where a camera reports: with its MAC alone, or with the camera id and key that pnpDetails gave. */
    public static final String PNP_PATH = "/pnp/connect";

    private SdkRoutes() {
    }

    static void register(CloudServer server) {
        CloudState state = server.state;
        server.route("GET", V23 + "/ping", request -> Reply.json(json("response", "pong")));
        server.route("GET", V23 + "/accounts/self/secret", request -> Reply.text(request.account().clientSecret));
        server.route("GET", V23 + "/accounts/self/subscription/cameraslots", request -> {
            CloudState.Account account = request.account();
            return Reply.json(json("slots", account.cameraSlots, "used", account.cameras.size()));
        });
        server.route("GET", V23 + "/accounts/self/subscription/capabilities", request -> Reply.json(request.account().capabilities));
        server.route("GET", V23 + "/deviceTypes", request -> {
            request.account();
            JsonArray types = new JsonArray();
            for (JsonObject deviceType : state.deviceTypes) {
                JsonObject type = deviceType.deepCopy();
                type.remove("credentials");
                if (!"true".equals(request.query.get("includeSniffer"))) {
                    type.remove("sniffer");
                }
                if (!"true".equals(request.query.get("includeLocalConnection"))) {
                    type.remove("localConnection");
                }
                types.add(type);
            }
            return Reply.json(types);
        });
        server.route("GET", V23 + "/deviceTypes/{deviceTypeId}/credentials", request -> {
            request.account();
            return Reply.json(deviceType(state, (int) request.longParam("deviceTypeId")).get("credentials"));
        });
        server.route("GET", V23 + "/carriers", request -> {
            request.account();
            return Reply.json(state.carriers);
        });
        server.route("POST", V23 + "/cameras/new/secret", request -> {
            request.account();
            return Reply.text(UUID.randomUUID().toString());
        });
        server.route("POST", V23 + "/cameras", request -> {
            JsonObject body = request.json(JsonObject.class);
            String family = deviceType(state, body.get("deviceTypeId").getAsInt())
                    .getAsJsonObject("localConnection").get("apiFamilyId").getAsString();
            JsonObject camera = addCamera(state, request.account(), body);
            camera.add("deviceTypeId", body.get("deviceTypeId"));
            // The app sets a doorbell or a Nubo camera up again over the camera's own hotspot.
            camera.addProperty("doorbell", "DB11".equals(family));
            camera.addProperty("troubleshootable", "Nubo".equals(family));
            camera.add("hardwareId", body.get("hardwareId"));
            return Reply.json(json("cameraId", camera.get("id")));
        });
        server.route("POST", V24 + "/cameras", request -> {
            JsonObject camera = addCamera(state, request.account(), request.json(JsonObject.class));
            camera.addProperty("additionStart", Instant.now().toString());
            return Reply.json(json("cameraId", camera.get("id")));
        });
        server.route("DELETE", V23 + "/cameras/{cameraId}", request -> {
            CloudState.Account account = request.account();
            account.cameras.remove(account.camera(request.longParam("cameraId")));
            return Reply.empty(204);
        });
        server.route("GET", V23 + "/cameras/{cameraId}/connection/credentials", request -> {
            JsonObject camera = request.camera();
            return Reply.json(camera.has("credentials") ? camera.get("credentials")
                    : deviceType(state, camera.get("deviceTypeId").getAsInt()).get("credentials"));
        });
        server.route("GET", V23 + "/cameras/{cameraId}/pnpDetails", request -> {
            JsonObject camera = request.camera();
            if (!camera.has("cameraKey")) {
                camera.addProperty("cameraKey", UUID.randomUUID().toString().replace("-", ""));
            }
            return Reply.json(json("cameraKey", camera.get("cameraKey"), "PnPURL", server.baseUrl() + PNP_PATH));
        });
        server.route("GET", V23 + "/cameras/{cameraId}/status/poll", request -> {
            JsonObject camera = request.camera();
            boolean online = isOnline(state, camera);
            return Reply.json(json("cameraId", camera.get("id"), "online", online, "passwordKnown", online,
                    "passwordStatus", online ? "verified" : "unchecked",
                    "lastConnectionResult", online ? "successfulConnection" : "neverConnected"));
        });
        server.route("GET", V24 + "/cameras/{cameraId}/additionStatus/poll", request -> {
            CloudState.Account account = request.account();
            JsonObject camera = account.camera(request.longParam("cameraId"));
            // A camera added by its MAC is found through that MAC among the cameras that reported.
            boolean connected = state.connectedCameras.contains(stripped(camera.get("mac").getAsString()));
            camera.addProperty("online", connected);
            return Reply.json(json("accountId", account.id, "cameraId", camera.get("id"),
                    "macAddress", camera.get("mac"), "status", connected ? "added" : "failure",
                    "subStatus", connected ? "none" : "notConnected",
                    "startTime", camera.get("additionStart"), "endTime", Instant.now().toString()));
        });
        server.route("POST", PNP_PATH, request -> {
            String mac = stripped(request.query.get("mac"));
            if (request.query.containsKey("cameraId")) {
                JsonObject camera = cameraById(state, Long.parseLong(request.query.get("cameraId")));
                if (!camera.has("cameraKey") || !camera.get("cameraKey").getAsString().equals(request.query.get("cameraKey"))) {
                    throw new HttpError(403, "Wrong camera key");
                }
                camera.addProperty("online", true);
            }
            state.connectedCameras.add(mac);
            return Reply.empty(200);
        });
    }

    /** Adds a camera from a body with name, zoneId and hardwareId, within the account's slots. */
    private static JsonObject addCamera(CloudState state, CloudState.Account account, JsonObject body) {
        JsonObject hardwareId = body.getAsJsonObject("hardwareId");
        String mac = hardwareId != null && hardwareId.has("mac") ? hardwareId.get("mac").getAsString() : null;
        long zoneId = body.get("zoneId").getAsLong();
        account.zone(zoneId);
        if (account.cameras.size() >= account.cameraSlots) {
            throw new HttpError(403, HttpError.CODE_SUBSCRIPTION_LIMITS, "No camera slot left");
        }
        if (mac != null && account.cameras.stream().anyMatch(c -> c.has("mac") && c.get("mac").isJsonPrimitive() && stripped(c.get("mac").getAsString()).equals(stripped(mac)))) {
            throw new HttpError(409, HttpError.CODE_DUPLICATE, "A camera with this MAC is already added");
        }
        JsonObject camera = state.addCamera(account, zoneId, body.get("name").getAsString(), mac);
        camera.addProperty("online", false);
        return camera;
    }

    /** Whether the camera is on line: marked so, or it has reported by its serial number or fingerprint. */
    static boolean isOnline(CloudState state, JsonObject camera) {
        return AppRoutes.flag(camera, "online") || NuboRoutes.isConnected(state, camera) || fingerprintReported(state, camera);
    }

    /**
     * Whether a camera added by its network fingerprint (a doorbell: a MAC by interface) is on line:
     * one of those MACs has reported to the cloud.
     */
    private static boolean fingerprintReported(CloudState state, JsonObject camera) {
        JsonElement hardwareId = camera.get("hardwareId");
        if (hardwareId == null || !hardwareId.isJsonObject() || hardwareId.getAsJsonObject().has("mac")
                || hardwareId.getAsJsonObject().has("serial")) {
            return false;
        }
        return hardwareId.getAsJsonObject().entrySet().stream()
                .anyMatch(netCard -> state.connectedCameras.contains(stripped(netCard.getValue().getAsString())));
    }

    private static JsonObject deviceType(CloudState state, int deviceTypeId) {
        return state.deviceTypes.stream().filter(t -> t.get("deviceTypeId").getAsInt() == deviceTypeId).findFirst()
                .orElseThrow(() -> new HttpError(400, HttpError.CODE_VALIDATION, "Unknown device type"));
    }

    private static JsonObject cameraById(CloudState state, long cameraId) {
        for (CloudState.Account account : state.accounts) {
            for (JsonObject camera : account.cameras) {
                if (camera.get("id").getAsLong() == cameraId) {
                    return camera;
                }
            }
        }
        throw new HttpError(404, HttpError.CODE_NOT_FOUND, "Camera not found");
    }

    private static String stripped(String mac) {
        return mac.replace(":", "").replace("-", "").toUpperCase();
    }

    /** A JSON object from name, value pairs. */
    public static JsonObject json(Object... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            object.add((String) namesAndValues[i], value instanceof JsonElement ? (JsonElement) value : CloudServer.GSON.toJsonTree(value));
        }
        return object;
    }
}
