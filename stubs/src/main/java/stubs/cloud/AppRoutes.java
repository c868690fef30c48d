package stubs.cloud;

import static stubs.cloud.SdkRoutes.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The cloud stand-in's routes for the app's own API (rest/v2.2): sign-in with an e-mail address and
 * a password or into the demo account, the account's zones (with their cameras' ids) and cameras,
 * deleting an empty zone, and firmware upgrades (a camera whose "upgradable" field is true).
 */
final class AppRoutes {

    static final String PATH = "/rest/v2.2";
    /** The form of the times in the app API's bodies (a helpdesk access's end, a time range). */
    static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private final CloudState state;

    private AppRoutes(CloudState state) {
        this.state = state;
    }

    static void register(CloudServer server) {
        AppRoutes routes = new AppRoutes(server.state);
        server.route("POST", PATH + "/auth/login", routes::login);
        server.route("POST", PATH + "/auth/demo", routes::demoLogin);
        server.route("GET", PATH + "/zones", routes::zones);
        server.route("DELETE", PATH + "/zones/{zoneId}", routes::deleteZone);
        server.route("GET", PATH + "/cameras", request -> CloudServer.Reply.json(cameras(server.state, request.account())));
        server.route("GET", PATH + "/cameras/firmware/upgradable", routes::upgradableCameras);
        server.route("POST", PATH + "/cameras/{cameraId}/firmware/upgrade", routes::upgradeFirmware);
    }

    /** Form fields email and password; a wrong pair is refused with 401. */
    private CloudServer.Reply login(CloudServer.Request request) {
        CloudState.Account account = state.accountByEmail(request.field("email"));
        if (account == null || !account.password.equals(request.field("password"))) {
            throw new CloudServer.HttpError(401, "Wrong e-mail address or password");
        }
        return session(account);
    }

    private CloudServer.Reply demoLogin(CloudServer.Request request) {
        return session(state.accountByEmail(CloudState.DEMO_EMAIL));
    }

    private CloudServer.Reply zones(CloudServer.Request request) {
        CloudState.Account account = request.account();
        JsonArray zones = new JsonArray();
        for (JsonObject zone : account.zones) {
            JsonObject answer = zone.deepCopy();
            answer.add("cameraIds", cameraIds(account, zone.get("id").getAsLong()));
            zones.add(answer);
        }
        return CloudServer.Reply.json(zones);
    }

    /** Only an empty zone can go: 409 while a camera is in it. */
    private CloudServer.Reply deleteZone(CloudServer.Request request) {
        CloudState.Account account = request.account();
        JsonObject zone = account.zone(request.longParam("zoneId"));
        if (cameraIds(account, zone.get("id").getAsLong()).size() > 0) {
            throw new CloudServer.HttpError(409, "Zone not empty");
        }
        account.zones.remove(zone);
        return CloudServer.Reply.empty(204);
    }

    /** The upgradable cameras' ids; offline ones only with includeOffline=true. */
    private CloudServer.Reply upgradableCameras(CloudServer.Request request) {
        boolean includeOffline = Boolean.parseBoolean(request.query.get("includeOffline"));
        JsonArray ids = new JsonArray();
        for (JsonObject camera : request.account().cameras) {
            if (flag(camera, "upgradable") && (includeOffline || flag(camera, "online"))) {
                ids.add(camera.get("id"));
            }
        }
        return CloudServer.Reply.json(ids);
    }

    /** 409 for a camera that has no newer firmware. */
    private CloudServer.Reply upgradeFirmware(CloudServer.Request request) {
        JsonObject camera = request.camera();
        if (!flag(camera, "upgradable")) {
            throw new CloudServer.HttpError(409, "No firmware upgrade");
        }
        camera.addProperty("upgradable", false);
        return CloudServer.Reply.empty(204);
    }

    private static CloudServer.Reply session(CloudState.Account account) {
        return CloudServer.Reply.json(json("accessToken", account.newToken(), "permissions", account.permissions,
                "ptzRights", account.ptzRights));
    }

    /** The account's cameras, each on line as the SDK's status poll finds it. */
    private static JsonArray cameras(CloudState state, CloudState.Account account) {
        JsonArray cameras = new JsonArray();
        for (JsonObject camera : account.cameras) {
            JsonObject answer = camera.deepCopy();
            answer.addProperty("online", SdkRoutes.isOnline(state, camera));
            cameras.add(answer);
        }
        return cameras;
    }

    private static JsonArray cameraIds(CloudState.Account account, long zoneId) {
        JsonArray ids = new JsonArray();
        for (JsonObject camera : account.cameras) {
            if (camera.get("zoneId").getAsLong() == zoneId) {
                ids.add(camera.get("id"));
            }
        }
        return ids;
    }

    static boolean flag(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.getAsBoolean();
    }
}
