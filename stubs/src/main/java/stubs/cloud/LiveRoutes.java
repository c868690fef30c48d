package stubs.cloud;

import static stubs.cloud.SdkRoutes.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The cloud stand-in's routes for live view, the doorbell call and the timeline (the app's API,
 * rest/v2.2). A camera JsonObject holds "capabilities" {talk, ptz} and "ptzCapabilities" {panTilt,
 * zoom} (absent: none), "microphoneEnabled" (absent: on), the PTZ moves made ("ptzMoves"), and
 * "recordings" as MediaRoutes keeps them. A move needs an account with PTZ rights and a camera that
 * makes it.
 */
final class LiveRoutes {

    private static final String CAMERA = AppRoutes.PATH + "/cameras/{cameraId}";

    private LiveRoutes() {
    }

    static void register(CloudServer server) {
        server.route("GET", CAMERA + "/capabilities", request -> object(request.camera(), "capabilities"));
        server.route("GET", CAMERA + "/capabilities/ptz", request -> object(request.camera(), "ptzCapabilities"));
        server.route("POST", CAMERA + "/ptz/{command}", LiveRoutes::move);
        server.route("GET", CAMERA + "/microphone", LiveRoutes::microphone);
        server.route("PUT", CAMERA + "/microphone", LiveRoutes::setMicrophone);
        server.route("POST", CAMERA + "/recordings/search", LiveRoutes::recordings);
    }

    private static CloudServer.Reply move(CloudServer.Request request) {
        CloudState.Account account = request.account();
        JsonObject camera = account.camera(request.longParam("cameraId"));
        String command = request.params.get("command");
        String capability = command.matches("In|Out") ? "zoom" : command.matches("Left|Right|Up|Down") ? "panTilt" : null;
        if (capability == null) {
            throw new CloudServer.HttpError(400, CloudServer.HttpError.CODE_VALIDATION, "Unknown move " + command);
        }
        if (!account.ptzRights) {
            throw new CloudServer.HttpError(403, "No PTZ rights");
        }
        if (!camera.has("ptzCapabilities") || !AppRoutes.flag(camera.getAsJsonObject("ptzCapabilities"), capability)) {
            throw new CloudServer.HttpError(409, "The camera does not make this move");
        }
        if (!camera.has("ptzMoves")) {
            camera.add("ptzMoves", new JsonArray());
        }
        camera.getAsJsonArray("ptzMoves").add(command);
        return CloudServer.Reply.empty(204);
    }

    private static CloudServer.Reply microphone(CloudServer.Request request) {
        JsonObject camera = request.camera();
        return CloudServer.Reply.json(json("enabled", !camera.has("microphoneEnabled") || camera.get("microphoneEnabled").getAsBoolean()));
    }

    private static CloudServer.Reply setMicrophone(CloudServer.Request request) {
        request.camera().addProperty("microphoneEnabled", request.json(JsonObject.class).get("enabled").getAsBoolean());
        return CloudServer.Reply.empty(204);
    }

    /** The camera's recordings that reach into the body's {minTimestamp, maxTimestamp}. */
    private static CloudServer.Reply recordings(CloudServer.Request request) throws ParseException {
        JsonObject camera = request.camera();
        JsonObject range = request.json(JsonObject.class);
        SimpleDateFormat format = new SimpleDateFormat(AppRoutes.TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long min = format.parse(range.get("minTimestamp").getAsString()).getTime();
        long max = format.parse(range.get("maxTimestamp").getAsString()).getTime();
        JsonArray found = new JsonArray();
        for (JsonElement element : camera.has("recordings") ? camera.getAsJsonArray("recordings") : new JsonArray()) {
            JsonArray chunks = element.getAsJsonObject().getAsJsonArray("chunks");
            JsonObject last = chunks.get(chunks.size() - 1).getAsJsonObject();
            long start = chunks.get(0).getAsJsonObject().get("start").getAsLong();
            long end = last.get("start").getAsLong() + last.get("durationMs").getAsLong();
            if (start <= max && end >= min) {
                found.add(json("id", element.getAsJsonObject().get("recordingId"),
                        "startTime", format.format(new Date(start)), "endTime", format.format(new Date(end))));
            }
        }
        return CloudServer.Reply.json(found);
    }

    private static CloudServer.Reply object(JsonObject camera, String name) {
        return CloudServer.Reply.json(camera.has(name) ? camera.get(name) : new JsonObject());
    }
}
