package stubs.cloud;

import static stubs.cloud.AppRoutes.flag;
import static stubs.cloud.SdkRoutes.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The cloud stand-in's routes for a camera's Wi-Fi (rest/v2.2/cameras/{cameraId}/wifi). Each
 * camera keeps its Wi-Fi in its "wifi" field: on or off, whether it has a mobile connection to
 * stay online without Wi-Fi, its capabilities, the id of the network it is on, and the networks
 * around it (id, SSID, password or none for an open network, signal, in reach or not, known or
 * not). A camera without the field gets {@link #DEFAULT_WIFI} when first asked.
 */
public final class WifiRoutes {

    static final String PATH = AppRoutes.PATH + "/cameras/{cameraId}/wifi";

    /** On Home, knowing Office (in reach) and Cottage (out of reach), seeing Cafe and Neighbour. */
    public static final String DEFAULT_WIFI = "{enabled:true,mobile:true,connected:'02:00:00:00:00:01',"
            + "capabilities:{disableWifiSupported:true,multipleNetworksSupported:true,scanForAvailableWifi:true},networks:["
            + "{networkId:'02:00:00:00:00:01',ssid:'Home',password:'home-pass',signal:'High',inReach:true,known:true},"
            + "{networkId:'02:00:00:00:00:02',ssid:'Office',password:'office-pass',signal:'Medium',inReach:true,known:true},"
            + "{networkId:'02:00:00:00:00:03',ssid:'Cafe',signal:'Low',inReach:true,known:false},"
            + "{networkId:'02:00:00:00:00:04',ssid:'Neighbour',password:'neighbour-pass',signal:'Medium',inReach:true,known:false},"
            + "{networkId:'02:00:00:00:00:05',ssid:'Cottage',password:'cottage-pass',signal:'Low',inReach:false,known:true}]}";

    private WifiRoutes() {
    }

    static void register(CloudServer server) {
        server.route("GET", PATH, request -> status(wifi(request)));
        server.route("GET", PATH + "/capabilities", request -> CloudServer.Reply.json(wifi(request).get("capabilities")));
        server.route("GET", PATH + "/networks", WifiRoutes::scan);
        server.route("PUT", PATH, WifiRoutes::setEnabled);
        server.route("POST", PATH + "/networks", WifiRoutes::connect);
        server.route("POST", PATH + "/networks/{networkId}/connect", WifiRoutes::reconnect);
        server.route("DELETE", PATH + "/networks/{networkId}", WifiRoutes::forget);
    }

    /** The camera's Wi-Fi state (made on first use). */
    public static JsonObject wifi(JsonObject camera) {
        if (!camera.has("wifi")) {
            camera.add("wifi", JsonParser.parseString(DEFAULT_WIFI));
        }
        return camera.getAsJsonObject("wifi");
    }

    private static JsonObject wifi(CloudServer.Request request) {
        return wifi(request.camera());
    }

    /** The networks the camera sees (1: new, 3: known) and those it knows out of reach (2). */
    private static CloudServer.Reply scan(CloudServer.Request request) {
        JsonObject wifi = wifi(request);
        if (!flag(wifi, "enabled")) {
            throw new CloudServer.HttpError(409, "Wi-Fi is off");
        }
        JsonArray networks = new JsonArray();
        for (JsonElement element : wifi.getAsJsonArray("networks")) {
            JsonObject network = element.getAsJsonObject();
            if (flag(network, "inReach") || flag(network, "known")) {
                JsonObject answer = describe(wifi, network);
                answer.addProperty("networkType", !flag(network, "inReach") ? 2 : flag(network, "known") ? 3 : 1);
                networks.add(answer);
            }
        }
        return CloudServer.Reply.json(networks);
    }

    /** Without a mobile connection the camera would go offline: 412. */
    private static CloudServer.Reply setEnabled(CloudServer.Request request) {
        JsonObject wifi = wifi(request);
        boolean enabled = Boolean.parseBoolean(request.field("wifiEnabled"));
        if (!enabled && !flag(wifi, "mobile")) {
            throw new CloudServer.HttpError(412, "No mobile connection");
        }
        wifi.addProperty("enabled", enabled);
        return status(wifi);
    }

    /** Joins a network in reach with its password (403 if wrong); a camera of one network forgets the others. */
    private static CloudServer.Reply connect(CloudServer.Request request) {
        JsonObject wifi = wifi(request);
        JsonObject network = network(wifi, request.field("networkId"));
        if (!flag(network, "inReach")) {
            throw new CloudServer.HttpError(404, "Network not in reach");
        }
        String password = network.has("password") ? network.get("password").getAsString() : "";
        if (!password.equals(request.field("password"))) {
            throw new CloudServer.HttpError(403, "Wrong password");
        }
        if (!flag(wifi.getAsJsonObject("capabilities"), "multipleNetworksSupported")) {
            wifi.getAsJsonArray("networks").forEach(other -> other.getAsJsonObject().addProperty("known", false));
        }
        network.addProperty("known", true);
        wifi.add("connected", network.get("networkId"));
        return status(wifi);
    }

    private static CloudServer.Reply reconnect(CloudServer.Request request) {
        JsonObject wifi = wifi(request);
        JsonObject network = network(wifi, request.params.get("networkId"));
        if (!flag(network, "known") || !flag(network, "inReach")) {
            throw new CloudServer.HttpError(404, "Network not known or not in reach");
        }
        wifi.add("connected", network.get("networkId"));
        return status(wifi);
    }

    /** The last known network stays: 409. Forgetting the network the camera is on takes it off. */
    private static CloudServer.Reply forget(CloudServer.Request request) {
        JsonObject wifi = wifi(request);
        JsonObject network = network(wifi, request.params.get("networkId"));
        if (!flag(network, "known")) {
            throw new CloudServer.HttpError(404, "Network not known");
        }
        if (knownNetworks(wifi) == 1) {
            throw new CloudServer.HttpError(409, "Last known network");
        }
        network.addProperty("known", false);
        if (network.get("networkId").equals(wifi.get("connected"))) {
            wifi.remove("connected");
        }
        return status(wifi);
    }

    /** On or off, and the network the camera is on, if any. */
    private static CloudServer.Reply status(JsonObject wifi) {
        JsonObject status = new JsonObject();
        JsonElement connected = wifi.get("connected");
        if (connected != null && flag(wifi, "enabled")) {
            status = describe(wifi, network(wifi, connected.getAsString()));
        }
        status.addProperty("wifiEnabled", flag(wifi, "enabled"));
        status.addProperty("connectionState", status.has("ssid") ? "Connected" : "Disconnected");
        status.addProperty("configured", knownNetworks(wifi) > 0);
        return CloudServer.Reply.json(status);
    }

    private static int knownNetworks(JsonObject wifi) {
        int known = 0;
        for (JsonElement network : wifi.getAsJsonArray("networks")) {
            known += flag(network.getAsJsonObject(), "known") ? 1 : 0;
        }
        return known;
    }

    private static JsonObject describe(JsonObject wifi, JsonObject network) {
        return json("networkId", network.get("networkId"), "ssid", network.get("ssid"), "secured", network.has("password"),
                "signalStrength", flag(network, "inReach") ? network.get("signal").getAsString() : "Unknown",
                "highlighted", network.get("networkId").equals(wifi.get("connected")));
    }

    private static JsonObject network(JsonObject wifi, String networkId) {
        for (JsonElement network : wifi.getAsJsonArray("networks")) {
            if (network.getAsJsonObject().get("networkId").getAsString().equalsIgnoreCase(networkId)) {
                return network.getAsJsonObject();
            }
        }
        throw new CloudServer.HttpError(404, CloudServer.HttpError.CODE_NOT_FOUND, "Network not found");
    }
}
