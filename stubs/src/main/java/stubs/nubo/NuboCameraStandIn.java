package stubs.nubo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stubs.camera.CameraStandIn;

import static stubs.cloud.SdkRoutes.json;

/**
 * Stand-in for a Nubo camera, which is not available here: the HTTPS API that the camera serves to
 * the phone on its own Wi-Fi (hotspot NUBO_ and six hex digits), on 127.0.0.1:443, with a server
 * certificate signed by the test CA whose certificate the SDK trusts (res/raw/nubo_cam; the server's
 * key and certificate are in nubo_cam_server.p12, password nubo-cam). Each request needs the header
 * X-ClientSecret: any secret while the camera is not registered, the registered client secret once
 * it is. The camera keeps the modem switch, the access point of its SIM card and the Wi-Fi network
 * it is given; it joins that Wi-Fi network when the password is right, or the mobile network of the
 * access point, and then reports to the cloud by its serial number.
 */
public class NuboCameraStandIn {

    public static final int PORT = 443;
    private static final String SECRET_HEADER = "X-ClientSecret";

    public final String serialNumber = "BV1900A1B2C3";
    /** The camera's own Wi-Fi, named after the end of its serial number. */
    public final String hotspotSsid = "NUBO_" + serialNumber.substring(serialNumber.length() - 6);
    public volatile String firmwareVersion = "19.4.0";
    /** The client secret the camera is registered with; null before. */
    public volatile String clientSecret;
    public volatile boolean modemEnabled;
    /** The SIM card (imsi, iccid, status, carrier, and its apn once set); null: no SIM card. */
    public volatile JsonObject sim;
    /** The Wi-Fi networks around the camera, by name, with their passwords (null: open). */
    public final Map<String, String> networks = new LinkedHashMap<>();
    /** The Wi-Fi network the camera was given (essid, password); null before. */
    public volatile JsonObject savedWifi;
    /** How the camera is on line, "wifi" or "mobile"; null while it is not. */
    public volatile String online;

    private final String _cloudUrl;
    private boolean _scanned;
    private HttpsServer _server;

    /**
     * @param cloudUrl where the camera reports to the cloud that it is on line
     */
    public NuboCameraStandIn(String cloudUrl) {
        _cloudUrl = cloudUrl;
    }

    public NuboCameraStandIn start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = NuboCameraStandIn.class.getResourceAsStream("nubo_cam_server.p12")) {
            keyStore.load(in, "nubo-cam".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "nubo-cam".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        _server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        _server.setHttpsConfigurator(new HttpsConfigurator(tls));
        _server.createContext("/", this::serve);
        _server.start();
        return this;
    }

    public void stop() {
        _server.stop(0);
    }

    /** Comes on line on its own (a camera already set up), and reports to the cloud. */
    public void goOnline(String how) throws IOException {
        online = how;
        CameraStandIn.report(_cloudUrl + "?serial=" + serialNumber);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String secret = exchange.getRequestHeaders().getFirst(SECRET_HEADER);
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        Object answer;
        if (secret == null || clientSecret != null && !clientSecret.equals(secret)) {
            answer = 401;
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                answer = answer(request, body.isEmpty() ? null : JsonParser.parseString(body));
            }
        }
        byte[] bytes = answer instanceof JsonElement ? answer.toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer instanceof Integer ? (Integer) answer : bytes.length == 0 ? 204 : 200,
                bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer: JSON, an HTTP status (Integer), or null for none. */
    private Object answer(String request, JsonElement body) throws IOException {
        switch (request) {
            case "GET /device/firmware":
                return json("version", firmwareVersion);
            case "GET /device":
                return json("serialNumber", serialNumber);
            case "POST /registration":
                clientSecret = body.getAsJsonObject().get("clientSecret").getAsString();
                return null;
            case "PUT /carriers/":
                return null;
            case "PUT /mobile":
                modemEnabled = body.getAsJsonObject().get("enabled").getAsBoolean();
                return null;
            case "GET /mobile":
                JsonObject mobile = json("enabled", modemEnabled, "imei", "356938035643809",
                        "state", sim == null ? "no sim card" : "registered", "online", "mobile".equals(online));
                if (sim != null) {
                    mobile.add("imsi", sim.get("imsi"));
                }
                return mobile;
            case "GET /sims/current":
                return sim == null ? 404 : sim;
            case "GET /mobile/status":
                return json("connected", "mobile".equals(online), "state", modemEnabled ? "enabled" : "disabled");
            case "GET /wifi/scan":
                _scanned = true;
                return null;
            case "GET /wifi/visible":
                JsonArray visible = new JsonArray();
                if (_scanned) {
                    networks.forEach((essid, password) -> visible.add(json("essid", essid,
                            "encryption", password == null ? "none" : "wpa2-psk", "strengthPercentage", 70)));
                }
                return visible;
            case "POST /wifi/validate":
                int error = check(body.getAsJsonObject());
                return json("err", error, "msg", error == 0 ? "OK" : error == 1 ? "Wrong password" : "Network not found");
            case "POST /wifi/saved":
                savedWifi = body.getAsJsonObject();
                if (check(savedWifi) == 0) {
                    goOnline("wifi");
                }
                return null;
            default:
                if (request.startsWith("PUT /sims/") && sim != null && request.endsWith("/" + sim.get("imsi").getAsString())) {
                    sim.add("apn", body.getAsJsonObject().get("apn"));
                    sim.add("status", body.getAsJsonObject().get("status"));
                    if (modemEnabled) {
                        goOnline("mobile");
                    }
                    return sim;
                }
                return 404;
        }
    }

    /** 0 when the camera can join the network with the password given, 1 for a wrong password, 2 for a network it does not see. */
    private int check(JsonObject network) {
        String essid = network.get("essid").getAsString();
        if (!networks.containsKey(essid)) {
            return 2;
        }
        String password = network.has("password") ? network.get("password").getAsString() : null;
        return Objects.equals(networks.get(essid), password) ? 0 : 1;
    }
}
