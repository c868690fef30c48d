package stubs.doorbell;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.camera.CameraStandIn;
import stubs.cloud.CloudServer;

/**
 * Stand-in for a video doorbell (API family DB11), which is not available here. A doorbell without
 * a network opens its own hotspot ({@link #SSID}) and answers there at 192.168.3.10:80; this one
 * answers on 127.0.0.1 (its {@link #baseUrl()}). It serves the doorbell's CGI behind HTTP Digest
 * authentication (MD5, qop auth): its network interfaces, the Wi-Fi networks it sees, and the
 * WLan configuration. It keeps the network it is given, joins it when the password is that
 * network's, and then reports its MAC to the cloud, as a doorbell on line does.
 */
public class DoorbellStandIn {

    public static final String SSID = "Doorbell-4D5E6F";
    public static final String MAC = "00:1A:2B:4D:5E:6F";
    /** The interface that joins Wi-Fi networks. */
    public static final String NET_CARD = "eth2";
    public static final String USERNAME = "admin";
    private static final String REALM = "Doorbell";
    private static final Pattern PARAMETER = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^\\s,]+))");

    /** The doorbell's password, the factory default (the cloud's for its device type) until changed. */
    public volatile String password = "admin123";
    /** The Wi-Fi networks that the doorbell sees, by SSID, with their passwords (a neighbour's, and those added). */
    public final Map<String, String> networks = new LinkedHashMap<>();
    /** The WLan settings it was given last (SSID, Encryption, Keys[0]); null before any. */
    public volatile Map<String, String> network;

    private final String _cloudReportUrl;
    private final Set<String> _nonces = ConcurrentHashMap.newKeySet();
    private final SecureRandom _random = new SecureRandom();
    private HttpServer _server;

    /**
     * @param cloudReportUrl where the doorbell reports to the cloud once it is on a network
     */
    public DoorbellStandIn(String cloudReportUrl) {
        _cloudReportUrl = cloudReportUrl;
        networks.put("Neighbours", "not-ours");
    }

    public DoorbellStandIn start() throws IOException {
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _server.createContext("/cgi-bin/", this::serve);
        _server.start();
        return this;
    }

    public void stop() {
        _server.stop(0);
    }

    /** Where the doorbell answers: http://127.0.0.1:PORT. */
    public String baseUrl() {
        return "http://127.0.0.1:" + _server.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) {
            return;
        }
        Map<String, String> query = new HashMap<>();
        CloudServer.Request.decode(exchange.getRequestURI().getRawQuery(), query);
        String call = exchange.getRequestURI().getPath() + "?" + query.get("action");
        switch (call) {
            case "/cgi-bin/netApp.cgi?getInterfaces":
                reply(exchange, 200, "netInterface[0].Name=" + NET_CARD + "\r\nnetInterface[0].NetCardName=" + NET_CARD
                        + "\r\nnetInterface[0].PhysicalAddress=" + MAC.toLowerCase() + "\r\nnetInterface[0].ApSSID=" + SSID + "\r\n");
                break;
            case "/cgi-bin/wlan.cgi?scanWlanDevices":
                reply(exchange, 200, visibleNetworks());
                break;
            case "/cgi-bin/configManager.cgi?setConfig":
                setNetwork(query);
                reply(exchange, 200, "OK\r\n");
                break;
            case "/cgi-bin/configManager.cgi?getConfig":
                Map<String, String> given = network;
                reply(exchange, 200, given == null ? "" : "table.WLan." + NET_CARD + ".SSID=" + given.get("SSID")
                        + "\r\ntable.WLan." + NET_CARD + ".Encryption=" + given.get("Encryption") + "\r\n");
                break;
            default:
                reply(exchange, 400, "Error\r\nBad Request!\r\n");
        }
    }

    /** The networks in range, strongest first: WPA2-PSK with AES. */
    private String visibleNetworks() {
        StringBuilder answer = new StringBuilder();
        int i = 0;
        for (String ssid : networks.keySet()) {
            String device = "wlanDevice[" + i + "].";
            answer.append(device).append("SSID=").append(ssid).append("\r\n")
                    .append(device).append("AuthMode=5\r\n")
                    .append(device).append("EncrAlgr=3\r\n")
                    .append(device).append("Strength=").append(90 - 20 * i).append("\r\n");
            i++;
        }
        return answer.toString();
    }

    /** Keeps the network given; with the right password the doorbell is on it, and reports. */
    private void setNetwork(Map<String, String> query) throws IOException {
        Map<String, String> given = new HashMap<>();
        String prefix = "WLan." + NET_CARD + ".";
        query.forEach((name, value) -> {
            if (name.startsWith(prefix)) {
                given.put(name.substring(prefix.length()), value);
            }
        });
        network = given;
        String ssid = given.get("SSID");
        if (networks.containsKey(ssid) && networks.get(ssid).equals(given.get("Keys[0]"))) {
            CameraStandIn.report(_cloudReportUrl + "?mac=" + MAC);
        }
    }

    /**
     * True for a Digest answer with the doorbell's credentials to a challenge it gave; otherwise
     * answers 401 with a new challenge.
     */
    private boolean authorized(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Digest ")) {
            Map<String, String> answer = new HashMap<>();
            Matcher matcher = PARAMETER.matcher(authorization.substring(7));
            while (matcher.find()) {
                answer.put(matcher.group(1), matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
            }
            String rawQuery = exchange.getRequestURI().getRawQuery();
            String uri = exchange.getRequestURI().getRawPath() + (rawQuery == null ? "" : "?" + rawQuery);
            String nonce = answer.get("nonce");
            String secret = md5(USERNAME + ":" + REALM + ":" + password);
            String digest = md5(exchange.getRequestMethod() + ":" + uri);
            String expected = answer.get("qop") == null ? md5(secret + ":" + nonce + ":" + digest)
                    : md5(secret + ":" + nonce + ":" + answer.get("nc") + ":" + answer.get("cnonce") + ":" + answer.get("qop") + ":" + digest);
            if (USERNAME.equals(answer.get("username")) && REALM.equals(answer.get("realm")) && _nonces.contains(nonce)
                    && uri.equals(answer.get("uri")) && expected.equals(answer.get("response"))) {
                return true;
            }
        }
        String nonce = String.format("%016x", _random.nextLong());
        _nonces.add(nonce);
        exchange.getResponseHeaders().set("WWW-Authenticate",
                "Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\"" + nonce + "\", opaque=\"" + SSID + "\"");
        reply(exchange, 401, "Error\r\nUnauthorized\r\n");
        return false;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
