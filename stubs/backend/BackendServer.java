/* Stand-in for the app's backend (router, API and front end): the real server can't be had here.
 * A small HTTP server on 127.0.0.1 that answers every call TVServerApi makes, with real state kept
 * in BackendStore: the router at "/", the API at the root paths ("/user", "/station", ...) and a
 * plain front end page at "/app/" whose buttons call the app's JavaScript bridge. */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Start it with {@link #start(int)} (0 picks a free port), point the app at {@link #baseUrl()}
 * and read what it kept through {@link #store()}. It logs with java.util.logging rather than
 * android.util.Log, because it also runs as a plain Java program outside Robolectric.
 */
public class BackendServer {

    private static final String TAG = "BackendServer";
    private static final Logger LOG = Logger.getLogger(TAG);

    /** Relative to the working directory, which is the project root for Maven and the tests. */
    public static final String DEFAULT_STATIONS_FILE = "stubs/backend/stations.json";

    private final HttpServer server;
    private final BackendStore store;
    private final Gson gson = new Gson();

    private BackendServer(int port, Path stationsFile) throws IOException {
        store = new BackendStore(stationsFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server with the default data file; port 0 picks any free port. */
    public static BackendServer start(int port) throws IOException {
        return start(port, Paths.get(DEFAULT_STATIONS_FILE));
    }

    public static BackendServer start(int port, Path stationsFile) throws IOException {
        BackendServer backend = new BackendServer(port, stationsFile);
        backend.server.start();
        LOG.info("listening on " + backend.baseUrl());
        return backend;
    }

    /** For example http://127.0.0.1:38111, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** What the server has kept so far: users, custom stations and the tracking calls. */
    public BackendStore store() {
        return store;
    }

    /** Usage: BackendServer [port (default 8080)] [stations file]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path stationsFile = Paths.get(args.length > 1 ? args[1] : DEFAULT_STATIONS_FILE);
        System.out.println(start(port, stationsFile).baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            LOG.fine(method + " " + exchange.getRequestURI());
            route(exchange, method, path, query);
        } catch (BadRequest e) {
            sendError(exchange, 400, e.getMessage());
        } catch (RuntimeException e) {
            LOG.log(Level.WARNING, "request failed", e);
            sendError(exchange, 500, String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String method, String path, Map<String, String> query)
            throws IOException {
        String[] parts = path.substring(1).split("/");

        if (method.equals("GET") && path.equals("/")) {
            JsonObject routes = new JsonObject();
            routes.addProperty("frontend_url", baseUrl() + "/app");
            routes.addProperty("backend_url", baseUrl());
            sendJson(exchange, 200, routes);
        } else if (method.equals("GET") && path.equals("/app")) {
            send(exchange, 200, "text/html; charset=utf-8", frontendPage(findUser(exchange, query)));
        } else if (method.equals("POST") && path.equals("/user")) {
            postUser(exchange);
        } else if (method.equals("GET") && path.equals("/station")) {
            getStation(exchange, query);
        } else if ((method.equals("POST") || method.equals("DELETE")) && path.equals("/user/custom_url")) {
            customUrl(exchange, method, query);
        } else if (method.equals("PUT") && parts.length == 3 && parts[0].equals("activity")
                && parts[1].equals("quit-stream")) {
            store.recordQuitStream(findUser(exchange, query), parts[2]);
            sendOk(exchange);
        } else if (method.equals("PUT") && parts.length == 3 && parts[0].equals("notification")
                && (parts[1].equals("clicked") || parts[1].equals("received"))) {
            store.recordNotificationEvent(findUser(exchange, query), parts[1], parts[2]);
            sendOk(exchange);
        } else if (method.equals("POST") && path.equals("/user/event")) {
            JsonObject event = readJsonObject(exchange);
            if (stringOf(event, "type") == null) {
                throw new BadRequest("type is missing");
            }
            store.recordEvent(findUser(exchange, query), event);
            sendOk(exchange);
        } else if (method.equals("POST") && path.equals("/user/subscriptions")) {
            JsonElement subscriptions = readJsonObject(exchange).get("subscriptions");
            if (subscriptions == null || !subscriptions.isJsonArray()) {
                throw new BadRequest("subscriptions must be an array");
            }
            store.recordSubscriptions(findUser(exchange, query), subscriptions.getAsJsonArray());
            sendOk(exchange);
        } else {
            sendError(exchange, 404, "not found: " + method + " " + path);
        }
    }

    /** Body {"device_id", "fms_token"}; answers {"api_token", "settings"}. */
    private void postUser(HttpExchange exchange) throws IOException {
        JsonObject body = readJsonObject(exchange);
        String deviceId = stringOf(body, "device_id");
        if (deviceId == null || deviceId.isEmpty()) {
            throw new BadRequest("device_id is missing");
        }
        BackendStore.User user = store.createOrUpdateUser(deviceId, stringOf(body, "fms_token"));
        JsonObject answer = new JsonObject();
        answer.addProperty("api_token", user.getApiToken());
        answer.add("settings", user.getSettings());
        sendJson(exchange, 200, answer);
    }

    private void getStation(HttpExchange exchange, Map<String, String> query) throws IOException {
        String slug = query.get("slug");
        if (slug == null || slug.isEmpty()) {
            throw new BadRequest("slug is missing");
        }
        JsonObject station = store.findStation(slug, findUser(exchange, query));
        if (station == null) {
            sendError(exchange, 404, "station not found: " + slug);
        } else {
            sendJson(exchange, 200, station);
        }
    }

    /** Body {"name", "station_slug", "url"}; answers the kept or removed station. */
    private void customUrl(HttpExchange exchange, String method, Map<String, String> query) throws IOException {
        JsonObject body = readJsonObject(exchange);
        BackendStore.User user = findUser(exchange, query);
        if (user == null) {
            sendError(exchange, 401, "unknown api_token");
            return;
        }
        String stationSlug = stringOf(body, "station_slug");
        if (stationSlug == null || stationSlug.isEmpty()) {
            throw new BadRequest("station_slug is missing");
        }
        if (method.equals("DELETE")) {
            JsonObject removed = store.removeCustomStation(user, stationSlug);
            if (removed == null) {
                sendError(exchange, 404, "custom station not found: " + stationSlug);
            } else {
                sendJson(exchange, 200, removed);
            }
            return;
        }
        String url = stringOf(body, "url");
        if (url == null || url.isEmpty()) {
            throw new BadRequest("url is missing");
        }
        String name = stringOf(body, "name");
        sendJson(exchange, 200, store.putCustomStation(user, name != null ? name : stationSlug, stationSlug, url));
    }

    /**
     * The front end: one button per station of the data file (and per custom station of the user
     * named by api_token), each handing the station's JSON to the bridge's startTV, plus one
     * button that asks the app to add a station of the user's own.
     */
    private String frontendPage(BackendStore.User user) {
        List<JsonObject> stations = store.stations();
        if (user != null) {
            stations.addAll(user.getCustomStations().values());
        }
        JsonArray array = new JsonArray();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < stations.size(); i++) {
            JsonObject station = stations.get(i);
            array.add(station);
            String label = stringOf(station, "name") != null ? stringOf(station, "name") : stringOf(station, "slug");
            items.append("<li><span class=\"name\">").append(escapeHtml(label)).append("</span> ")
                    .append("<button id=\"start-").append(escapeHtml(stringOf(station, "slug")))
                    .append("\" onclick=\"Android.startTV(JSON.stringify(stations[").append(i)
                    .append("]))\">Ansehen</button></li>\n");
        }
        JsonObject customEntry = new JsonObject();
        customEntry.addProperty("slug", "eigener-sender");
        customEntry.addProperty("label", "Eigener Sender");
        customEntry.addProperty("url", "https://example.com/");
        customEntry.addProperty("custom_user_entry", true);

        // Gson escapes <, >, &, = and ' as \\u00XX, so its output is safe inside a script block.
        return "<!DOCTYPE html>\n<html lang=\"de\">\n<head>\n<meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"
                + "<title>Live TV</title>\n"
                + "<script>\nvar stations = " + gson.toJson(array) + ";\n"
                + "var customEntry = " + gson.toJson(customEntry) + ";\n</script>\n"
                + "</head>\n<body>\n<h1>Live TV</h1>\n<ul id=\"stations\">\n" + items + "</ul>\n"
                + "<button id=\"add-station\" onclick=\"Android.addStation(JSON.stringify(customEntry))\">"
                + "Eigenen Sender hinzuf&uuml;gen</button>\n</body>\n</html>\n";
    }

    /** The user named by the api_token query parameter, else by the Bearer token; may be null. */
    private BackendStore.User findUser(HttpExchange exchange, Map<String, String> query) {
        BackendStore.User user = store.userByToken(query.get("api_token"));
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (user == null && authorization != null && authorization.startsWith("Bearer ")) {
            user = store.userByToken(authorization.substring("Bearer ".length()).trim());
        }
        return user;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static JsonObject readJsonObject(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement element = JsonParser.parseString(body);
            if (!element.isJsonObject()) {
                throw new BadRequest("body must be a JSON object");
            }
            return element.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new BadRequest("body is not JSON: " + e.getMessage());
        }
    }

    /** The member as a string, or null when it is missing or JSON null. */
    private static String stringOf(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void sendOk(HttpExchange exchange) throws IOException {
        JsonObject ok = new JsonObject();
        ok.addProperty("status", "ok");
        sendJson(exchange, 200, ok);
    }

    private void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        sendJson(exchange, status, error);
    }

    private void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(json));
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A request whose body or parameters can't be used; answered with 400. */
    private static class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }
}
