package stubs.cloud;

import static stubs.cloud.SdkRoutes.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The cloud stand-in's routes for a zone's home screen: arming a camera (its "armed" field), the
 * events each camera recorded (its "events" field: id, cameraId, eventType, timestamp, newest
 * first), one event, and the clip of an event (the camera's MJPEG frames around it, made here).
 * Also the ping that tells the app the cloud answers. The cameras that exist when the routes are
 * registered get two events each.
 */
final class HomeRoutes {

    static final String PATH = AppRoutes.PATH;
    /** The event types a camera reports, in the order the seeded events use them. */
    static final String[] EVENT_TYPES = {"motion", "sound", "doorbell"};
    static final int CLIP_FRAMES = 24;

    static void register(CloudServer server) {
        seed(server.state);
        HomeRoutes routes = new HomeRoutes();
        server.route("GET", PATH + "/ping", request -> CloudServer.Reply.empty(204));
        server.route("PUT", PATH + "/cameras/{cameraId}/arm", routes::arm);
        server.route("GET", PATH + "/cameras/{cameraId}/events", routes::cameraEvents);
        server.route("GET", PATH + "/events/{eventId}", request -> CloudServer.Reply.json(routes.event(request)));
        server.route("GET", PATH + "/events/{eventId}/clip", routes::clip);
    }

    /** Two events for each camera, an hour apart, the types taken in turn. */
    private static void seed(CloudState state) {
        long now = System.currentTimeMillis();
        int turn = 0;
        for (CloudState.Account account : state.accounts) {
            for (JsonObject camera : account.cameras) {
                JsonArray list = new JsonArray();
                for (int i = 0; i < 2; i++, turn++) {
                    list.add(json("id", state.nextId(), "cameraId", camera.get("id"),
                            "eventType", EVENT_TYPES[turn % EVENT_TYPES.length], "timestamp", now - TimeUnit.HOURS.toMillis(turn + 1)));
                }
                camera.add("events", list);
            }
        }
    }

    /** Query armed=true|false. */
    private CloudServer.Reply arm(CloudServer.Request request) {
        JsonObject camera = request.camera();
        camera.addProperty("armed", Boolean.parseBoolean(request.query.get("armed")));
        return CloudServer.Reply.empty(204);
    }

    private CloudServer.Reply cameraEvents(CloudServer.Request request) {
        JsonObject camera = request.camera();
        return CloudServer.Reply.json(events(camera));
    }

    /** An event of one of the account's cameras; 404 otherwise. */
    private JsonObject event(CloudServer.Request request) {
        long eventId = request.longParam("eventId");
        for (JsonObject camera : request.account().cameras) {
            for (JsonElement event : events(camera)) {
                if (event.getAsJsonObject().get("id").getAsLong() == eventId) {
                    return event.getAsJsonObject();
                }
            }
        }
        throw new CloudServer.HttpError(404, CloudServer.HttpError.CODE_NOT_FOUND, "Event not found");
    }

    private static JsonArray events(JsonObject camera) {
        return camera.has("events") ? camera.getAsJsonArray("events") : new JsonArray();
    }

    /** The event's clip: multipart MJPEG, each frame showing the camera's name and the time. */
    private CloudServer.Reply clip(CloudServer.Request request) throws IOException {
        JsonObject event = event(request);
        String name = request.account().camera(event.get("cameraId").getAsLong()).get("name").getAsString();
        long start = event.get("timestamp").getAsLong();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        ByteArrayOutputStream clip = new ByteArrayOutputStream();
        for (int i = 0; i < CLIP_FRAMES; i++) {
            BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(new Color(40, 40, 60 + 8 * i));
            graphics.fillRect(0, 0, 320, 240);
            graphics.setColor(Color.WHITE);
            graphics.drawString(name, 10, 20);
            graphics.drawString(format.format(new Date(start + 200L * i)), 10, 40);
            graphics.dispose();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(image, "jpeg", jpeg);
            clip.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.size() + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            jpeg.writeTo(clip);
            clip.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        return new CloudServer.Reply(200, "multipart/x-mixed-replace; boundary=frame", clip.toByteArray());
    }
}
