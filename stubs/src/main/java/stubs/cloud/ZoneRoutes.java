package stubs.cloud;

import static stubs.cloud.SdkRoutes.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * The cloud stand-in's routes for zones (rest/v2.2): creating a zone, and its area (a circle: centre
 * latitude and longitude, radius in metres), kept in the zone as "area" with an id of its own. A
 * camera's use of its zone's area is its "areaEnabled" field; a refresh hands it the zone's current
 * area as its own "area".
 */
final class ZoneRoutes {

    private final CloudState state;

    private ZoneRoutes(CloudState state) {
        this.state = state;
    }

    static void register(CloudServer server) {
        server.route("POST", AppRoutes.PATH + "/zones", new ZoneRoutes(server.state)::createZone);
        server.route("GET", AppRoutes.PATH + "/zones/{zoneId}/area", ZoneRoutes::zoneArea);
        server.route("PUT", AppRoutes.PATH + "/zones/{zoneId}/area", ZoneRoutes::saveZoneArea);
        server.route("PUT", AppRoutes.PATH + "/cameras/{cameraId}/area", ZoneRoutes::updateCameraArea);
        server.route("POST", AppRoutes.PATH + "/cameras/{cameraId}/area/refresh", ZoneRoutes::refreshCameraArea);
    }

    /** Body {name}; 400 without a name. The answer is the new zone, without cameras. */
    private CloudServer.Reply createZone(CloudServer.Request request) {
        CloudState.Account account = request.account();
        JsonElement name = request.json(JsonObject.class).get("name");
        if (name == null || name.getAsString().trim().isEmpty()) {
            throw new CloudServer.HttpError(400, CloudServer.HttpError.CODE_VALIDATION, "Zone name missing");
        }
        JsonObject zone = state.addZone(account, name.getAsString().trim()).deepCopy();
        zone.add("cameraIds", new JsonArray());
        return CloudServer.Reply.json(zone);
    }

    /** 404 while the zone has no area. */
    private static CloudServer.Reply zoneArea(CloudServer.Request request) {
        JsonElement area = request.account().zone(request.longParam("zoneId")).get("area");
        if (area == null) {
            throw new CloudServer.HttpError(404, CloudServer.HttpError.CODE_NOT_FOUND, "Zone has no area");
        }
        return CloudServer.Reply.json(area);
    }

    /** Body {latitude, longitude, radius}; the answer is the saved area with its new id. */
    private static CloudServer.Reply saveZoneArea(CloudServer.Request request) {
        JsonObject zone = request.account().zone(request.longParam("zoneId"));
        JsonObject body = request.json(JsonObject.class);
        JsonObject area = json("id", UUID.randomUUID().toString(), "latitude", body.get("latitude").getAsDouble(),
                "longitude", body.get("longitude").getAsDouble(), "radius", body.get("radius").getAsFloat());
        zone.add("area", area);
        return CloudServer.Reply.json(area);
    }

    private static CloudServer.Reply updateCameraArea(CloudServer.Request request) {
        request.camera().addProperty("areaEnabled", Boolean.parseBoolean(request.query.get("enabled")));
        return CloudServer.Reply.empty(204);
    }

    /** 409 while the camera's use of the area is off (unless forced) or its zone has no area. */
    private static CloudServer.Reply refreshCameraArea(CloudServer.Request request) {
        CloudState.Account account = request.account();
        JsonObject camera = account.camera(request.longParam("cameraId"));
        boolean inUse = AppRoutes.flag(camera, "areaEnabled");
        JsonElement area = account.zone(camera.get("zoneId").getAsLong()).get("area");
        if (!(inUse || Boolean.parseBoolean(request.query.get("force"))) || area == null) {
            throw new CloudServer.HttpError(409, "No area to hand the camera");
        }
        camera.add("area", area.deepCopy());
        return CloudServer.Reply.empty(204);
    }
}
