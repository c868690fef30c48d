package stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the cloud REST server (CameraManagerServer), which is not available here: one small
 * HTTP server on 127.0.0.1 that keeps accounts, zones, cameras and the rest in memory
 * ({@link CloudState}) and serves the paths of the SDK's ServerServiceApi and of the app's API
 * clients. Each area registers its routes in {@link #CloudServer()}.
 */
public class CloudServer {

    public static final Gson GSON = new Gson();

    /** One request, with its path parameters, query and body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final String body;
        private final CloudState state;

        Request(HttpExchange exchange, CloudState state) throws IOException {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.state = state;
            decode(exchange.getRequestURI().getRawQuery(), query);
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }

        /** Name=value pairs joined by '&' (a query or a form body), URL-decoded, into the map. */
        public static void decode(String pairs, Map<String, String> into) {
            if (pairs == null) {
                return;
            }
            for (String pair : pairs.split("&")) {
                int eq = pair.indexOf('=');
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        public long longParam(String name) {
            return Long.parseLong(params.get(name));
        }

        /** A field of the form body; empty when the body has none. */
        public String field(String name) {
            Map<String, String> form = new HashMap<>();
            decode(body, form);
            return form.getOrDefault(name, "");
        }

        /** The account's camera whose id is path parameter cameraId; 404 when the account has none such. */
        public JsonObject camera() {
            return account().camera(longParam("cameraId"));
        }

        public <T> T json(Class<T> type) {
            return GSON.fromJson(body, type);
        }

        /** The account whose access token the request carries; 401 without one. */
        public CloudState.Account account() {
            String auth = headers.getOrDefault("authorization", "");
            String token = auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : query.get("access_token");
            CloudState.Account account = state.accountByToken(token);
            if (account == null) {
                throw new HttpError(401, HttpError.CODE_AUTHENTICATION, "Unauthorized");
            }
            return account;
        }
    }

    /** What a route answers. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object value) {
            String text = value instanceof JsonElement ? value.toString() : GSON.toJson(value);
            return new Reply(200, "application/json", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply empty(int status) {
            return new Reply(status, "text/plain", new byte[0]);
        }
    }

    /** Thrown by a route to answer with an HTTP error and a JSON {code, title, detail} body. */
    public static class HttpError extends RuntimeException {
        /** The codes of the error body that the SDK reads (MobileSdkError's). */
        public static final int CODE_VALIDATION = 3;
        public static final int CODE_NOT_FOUND = 4;
        public static final int CODE_DUPLICATE = 5;
        public static final int CODE_SUBSCRIPTION_LIMITS = 7;
        public static final int CODE_AUTHENTICATION = 8;

        public final int status;
        public final int code;

        public HttpError(int status, String title) {
            this(status, status, title);
        }

        public HttpError(int status, int code, String title) {
            super(title);
            this.status = status;
            this.code = code;
        }
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.names = new ArrayList<>();
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
            StringBuilder regex = new StringBuilder();
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(template.substring(last)));
            this.pattern = Pattern.compile(regex.toString());
            this.handler = handler;
        }
    }

    public final CloudState state;
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    /** Each request as "METHOD path", in order: what the tests read back. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** A server over the state a run starts with ({@link CloudState#seeded()}). */
    public CloudServer() {
        this.state = CloudState.seeded();
        SdkRoutes.register(this);
        AppRoutes.register(this);
        WifiRoutes.register(this);
        LiveRoutes.register(this);
        MediaRoutes.register(this);
        ZoneRoutes.register(this);
        AccountRoutes.register(this);
        NuboRoutes.register(this);
        WizardRoutes.register(this);
        HomeRoutes.register(this);
    }

    /** Registers a handler for a path template such as /rest/v2.3/cameras/{cameraId}. */
    public void route(String method, String template, Handler handler) {
        routes.add(new Route(method, template, handler));
    }

    public CloudServer start() throws IOException {
        return start(0);
    }

    public CloudServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:PORT, the base URL the app and the SDK are pointed at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange, state);
            requests.add(request.method + " " + request.path);
            reply = dispatch(request);
        } catch (HttpError e) {
            Map<String, Object> error = new HashMap<>();
            error.put("code", e.code);
            error.put("title", e.getMessage());
            error.put("detail", e.getMessage());
            Reply json = Reply.json(error);
            reply = new Reply(e.status, json.contentType, json.body);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(Request request) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(request.path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(request.method)) {
                continue;
            }
            for (int i = 0; i < route.names.size(); i++) {
                request.params.put(route.names.get(i), m.group(i + 1));
            }
            synchronized (state) {
                return route.handler.handle(request);
            }
        }
        throw new HttpError(pathKnown ? 405 : 404, pathKnown ? "Method Not Allowed" : "Not Found");
    }
}
