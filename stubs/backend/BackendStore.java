/* Stand-in for the app's backend (router, API and front end): the real server can't be had here.
 * This class holds what that server keeps: the stations of its data file, the users with their
 * api tokens, settings and custom stations, and every tracking call the app sends. All state lives
 * in memory. The public methods are read accessors for tests; the package-private ones are used by
 * BackendServer while it answers requests. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendStore {

    private final SecureRandom random = new SecureRandom();

    /** Stations of the data file, in file order, keyed by slug. */
    private final Map<String, JsonObject> stations = new LinkedHashMap<>();
    private final Map<String, User> usersByDeviceId = new LinkedHashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();

    /** Every call, also those without a known user, in the order they came in. */
    private final List<String> quitStreamIds = new ArrayList<>();
    private final List<String> notificationEvents = new ArrayList<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final List<List<String>> subscriptionPosts = new ArrayList<>();

    /**
     * Reads the stations from a JSON array of station objects (the Station model's field names).
     * Each needs a "slug".
     */
    BackendStore(Path stationsFile) throws IOException {
        String json = new String(Files.readAllBytes(stationsFile), StandardCharsets.UTF_8);
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject station = element.getAsJsonObject();
            stations.put(station.get("slug").getAsString(), station);
        }
    }

    /** Copies of the data file's stations, in file order. */
    public synchronized List<JsonObject> stations() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject station : stations.values()) {
            copy.add(station.deepCopy());
        }
        return copy;
    }

    /** All users, in the order they were created. */
    public synchronized List<User> users() {
        return new ArrayList<>(usersByDeviceId.values());
    }

    public synchronized User userByDeviceId(String deviceId) {
        return usersByDeviceId.get(deviceId);
    }

    /** Null for a null, empty, "null" or unknown token. */
    public synchronized User userByToken(String apiToken) {
        return apiToken == null ? null : usersByToken.get(apiToken);
    }

    /** Ids of PUT /activity/quit-stream/<id>, as sent. */
    public synchronized List<String> quitStreamIds() {
        return new ArrayList<>(quitStreamIds);
    }

    /** PUT /notification/<event>/<id> calls, each as "<event>/<id>", e.g. "clicked/42". */
    public synchronized List<String> notificationEvents() {
        return new ArrayList<>(notificationEvents);
    }

    /** Bodies of POST /user/event ({"type": ..., "value": ...}). */
    public synchronized List<JsonObject> events() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject event : events) {
            copy.add(event.deepCopy());
        }
        return copy;
    }

    /** The "subscriptions" list of every POST /user/subscriptions. */
    public synchronized List<List<String>> subscriptionPosts() {
        List<List<String>> copy = new ArrayList<>();
        for (List<String> post : subscriptionPosts) {
            copy.add(new ArrayList<>(post));
        }
        return copy;
    }

    /**
     * Creates the user for a new device id with a fresh random token, or updates the fms token of
     * the existing one. The token is issued once and never changes.
     */
    synchronized User createOrUpdateUser(String deviceId, String fmsToken) {
        User user = usersByDeviceId.get(deviceId);
        if (user == null) {
            user = new User(deviceId, newToken());
            usersByDeviceId.put(deviceId, user);
            usersByToken.put(user.apiToken, user);
        }
        user.fmsToken = fmsToken;
        return user;
    }

    /** The data file's station, else the user's custom station (user may be null); null if none. */
    synchronized JsonObject findStation(String slug, User user) {
        JsonObject station = stations.get(slug);
        if (station == null && user != null) {
            station = user.customStations.get(slug);
        }
        return station == null ? null : station.deepCopy();
    }

    /** Adds or replaces the user's custom station under stationSlug and returns it. */
    synchronized JsonObject putCustomStation(User user, String name, String stationSlug, String url) {
        JsonObject station = new JsonObject();
        station.addProperty("name", name);
        station.addProperty("title", name);
        station.addProperty("slug", stationSlug);
        station.addProperty("url", url);
        station.addProperty("is_custom_url", true);
        station.addProperty("gecko", true);
        user.customStations.put(stationSlug, station);
        return station.deepCopy();
    }

    /** Removes the user's custom station and returns it, or null when there was none. */
    synchronized JsonObject removeCustomStation(User user, String stationSlug) {
        return user.customStations.remove(stationSlug);
    }

    synchronized void recordQuitStream(User user, String id) {
        quitStreamIds.add(id);
        if (user != null) {
            user.quitStreamIds.add(id);
        }
    }

    synchronized void recordNotificationEvent(User user, String event, String id) {
        notificationEvents.add(event + "/" + id);
        if (user != null) {
            user.notificationEvents.add(event + "/" + id);
        }
    }

    synchronized void recordEvent(User user, JsonObject event) {
        events.add(event);
        if (user != null) {
            user.events.add(event);
        }
    }

    /** Keeps the post and makes it the user's current list of subscriptions. */
    synchronized void recordSubscriptions(User user, JsonArray subscriptions) {
        List<String> items = new ArrayList<>();
        for (JsonElement item : subscriptions) {
            items.add(item.isJsonNull() ? null : item.getAsString());
        }
        subscriptionPosts.add(items);
        if (user != null) {
            user.subscriptions = new ArrayList<>(items);
        }
    }

    private String newToken() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    /**
     * One user of the backend, created by POST /user. Its getters return copies taken under the
     * store's lock, so a test thread can read them while the server is answering.
     */
    public class User {

        private final String deviceId;
        private final String apiToken;
        private String fmsToken;
        private boolean notificationMuted = false;
        private boolean wifiOnly = false;
        private final Map<String, JsonObject> customStations = new LinkedHashMap<>();
        private final List<String> quitStreamIds = new ArrayList<>();
        private final List<String> notificationEvents = new ArrayList<>();
        private final List<JsonObject> events = new ArrayList<>();
        private List<String> subscriptions = new ArrayList<>();

        private User(String deviceId, String apiToken) {
            this.deviceId = deviceId;
            this.apiToken = apiToken;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getApiToken() {
            return apiToken;
        }

        public String getFmsToken() {
            synchronized (BackendStore.this) {
                return fmsToken;
            }
        }

        /** The "settings" object of the user response. */
        public JsonObject getSettings() {
            synchronized (BackendStore.this) {
                JsonObject settings = new JsonObject();
                settings.addProperty("notification_muted", notificationMuted);
                settings.addProperty("wifi_only", wifiOnly);
                return settings;
            }
        }

        /** Test hook: changes the settings the next user response hands to the app. */
        public void setSettings(boolean notificationMuted, boolean wifiOnly) {
            synchronized (BackendStore.this) {
                this.notificationMuted = notificationMuted;
                this.wifiOnly = wifiOnly;
            }
        }

        /** The user's custom stations, keyed by slug. */
        public Map<String, JsonObject> getCustomStations() {
            synchronized (BackendStore.this) {
                Map<String, JsonObject> copy = new LinkedHashMap<>();
                for (Map.Entry<String, JsonObject> entry : customStations.entrySet()) {
                    copy.put(entry.getKey(), entry.getValue().deepCopy());
                }
                return copy;
            }
        }

        public List<String> getQuitStreamIds() {
            synchronized (BackendStore.this) {
                return new ArrayList<>(quitStreamIds);
            }
        }

        public List<String> getNotificationEvents() {
            synchronized (BackendStore.this) {
                return new ArrayList<>(notificationEvents);
            }
        }

        public List<JsonObject> getEvents() {
            synchronized (BackendStore.this) {
                List<JsonObject> copy = new ArrayList<>();
                for (JsonObject event : events) {
                    copy.add(event.deepCopy());
                }
                return copy;
            }
        }

        /** The list of the user's last POST /user/subscriptions. */
        public List<String> getSubscriptions() {
            synchronized (BackendStore.this) {
                return new ArrayList<>(subscriptions);
            }
        }
    }
}
