package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import stubs.camera.CameraMedia;

/**
 * Part of the cloud stand-in (CloudServer): the media paths of the SDK's ServerServiceApi, a
 * camera's live streams and a recording's chunks with their MP4 files. A camera JsonObject holds
 * "streamUrls" (each URL type of its stream), "audioPushStream" and "outputStreamCodecs" as the
 * SDK reads them, and "recordings": [{recordingId, chunks: [{start (ms), durationMs, closed}]}].
 */
final class MediaRoutes {

    private static final String CHUNKS = "/rest/v2.3/cameras/{cameraId}/recordings/{recordingId}/chunks";

    private MediaRoutes() {
    }

    static void register(CloudServer server) {
        server.route("GET", "/rest/v2.3/cameras/{cameraId}/streams", MediaRoutes::streams);
        server.route("GET", CHUNKS, MediaRoutes::chunks);
        server.route("GET", CHUNKS + "/{chunk}", MediaRoutes::chunkFile);
        server.route("GET", "/rest/v2.2/cameras/{cameraId}/snapshot.jpg", MediaRoutes::snapshot);
    }

    /** The camera's picture as a JPEG file, for a client that takes one (Accept: image/jpeg). */
    private static CloudServer.Reply snapshot(CloudServer.Request request) throws Exception {
        request.camera();
        if (!request.headers.getOrDefault("accept", "").contains("image/jpeg")) {
            throw new CloudServer.HttpError(406, "Not Acceptable");
        }
        return new CloudServer.Reply(200, "image/jpeg", CameraMedia.jpeg(CameraMedia.JPEG_Q));
    }

    /** The camera's stream with the URL types that includeUrlTypes names; none while it is offline. */
    private static CloudServer.Reply streams(CloudServer.Request request) {
        JsonObject camera = request.camera();
        JsonArray streams = new JsonArray();
        if (camera.has("streamUrls") && camera.get("online").getAsBoolean()) {
            List<String> types = Arrays.asList(request.query.getOrDefault("includeUrlTypes", "").split(","));
            JsonObject urls = new JsonObject();
            camera.getAsJsonObject("streamUrls").entrySet().stream().filter(e -> types.contains(e.getKey()))
                    .forEach(e -> urls.add(e.getKey(), e.getValue()));
            JsonObject stream = new JsonObject();
            JsonObject streamId = new JsonObject();
            streamId.addProperty("value", 1);
            stream.add("streamId", streamId);
            stream.add("urls", urls);
            stream.add("audioPushStream", camera.get("audioPushStream"));
            stream.add("outputStreamCodecs", camera.get("outputStreamCodecs"));
            streams.add(stream);
        }
        return CloudServer.Reply.json(streams);
    }

    /** The recording's chunks, or with sliceStartTimestamp those that end after it. */
    private static CloudServer.Reply chunks(CloudServer.Request request) throws ParseException {
        String slice = request.query.get("sliceStartTimestamp");
        long sliceMs = (slice == null) ? Long.MIN_VALUE
                : format("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(slice.replace(' ', '+')).getTime();
        String base = "http://" + request.headers.get("host") + request.path;
        JsonArray chunks = new JsonArray();
        JsonArray recorded = recording(request).getAsJsonArray("chunks");
        for (int i = 0; i < recorded.size(); i++) {
            JsonObject chunk = recorded.get(i).getAsJsonObject();
            long start = chunk.get("start").getAsLong();
            long end = start + chunk.get("durationMs").getAsLong();
            if (end > sliceMs) {
                JsonObject urls = new JsonObject();
                urls.addProperty("mp4Http", base + "/" + i + ".mp4");
                urls.addProperty("mp4Https", base.replace("http://", "https://") + "/" + i + ".mp4");
                JsonObject answer = new JsonObject();
                answer.addProperty("startTime", format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new Date(start)));
                answer.addProperty("endTime", format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new Date(end)));
                answer.addProperty("closed", chunk.get("closed").getAsBoolean());
                answer.add("urls", urls);
                chunks.add(answer);
            }
        }
        return CloudServer.Reply.json(chunks);
    }

    /** A chunk's MP4 file: what the camera has recorded of it so far. */
    private static CloudServer.Reply chunkFile(CloudServer.Request request) throws Exception {
        int index = Integer.parseInt(request.params.get("chunk").replace(".mp4", ""));
        JsonObject chunk = recording(request).getAsJsonArray("chunks").get(index).getAsJsonObject();
        return new CloudServer.Reply(200, "video/mp4", CameraMedia.mp4(chunk.get("durationMs").getAsInt()));
    }

    private static JsonObject recording(CloudServer.Request request) {
        JsonObject camera = request.camera();
        long recordingId = request.longParam("recordingId");
        JsonArray recordings = camera.has("recordings") ? camera.getAsJsonArray("recordings") : new JsonArray();
        for (JsonElement recording : recordings) {
            if (recording.getAsJsonObject().get("recordingId").getAsLong() == recordingId) {
                return recording.getAsJsonObject();
            }
        }
        throw new CloudServer.HttpError(404, "Recording not found");
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
