/* Stand-in for Firebase Remote Config's FirebaseRemoteConfig: Firebase's config server can't be
 * had here. A local JSON file stands in for the server: the system property
 * "firebase.remoteconfig.file" names it, and it holds one flat JSON object of key -> value.
 * fetchAndActivate reads and activates it; the getters read the activated values, then the
 * defaults, then false, 0 or "". */
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseRemoteConfig {
    /** System property naming the JSON file that stands in for the config server. */
    public static final String CONFIG_FILE_PROPERTY = "firebase.remoteconfig.file";
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig sInstance;

    // Values are kept as text, as the server sends them; the getters convert them.
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> activated = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /**
     * Replaces the defaults; each value is kept as its text, e.g. Boolean.TRUE as "true".
     */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /**
     * Only logs the settings: every fetch reads the file, so there is no fetch interval to keep.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        Log.d(TAG, "setConfigSettingsAsync: minimum fetch interval "
                + settings.getMinimumFetchIntervalInSeconds() + " s");
        return Tasks.forResult(null);
    }

    /**
     * Reads the file named by the system property and activates its values. The task's result
     * tells whether the activated values changed; it fails when the property is unset or the file
     * can't be read or is not a JSON object, and the values active before are kept.
     */
    public Task<Boolean> fetchAndActivate() {
        String path = System.getProperty(CONFIG_FILE_PROPERTY);
        if (path == null) {
            return Tasks.forException(new FirebaseException(
                    "Fetch failed: system property " + CONFIG_FILE_PROPERTY + " is not set"));
        }
        Map<String, String> fetched = new HashMap<>();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonNull()) {
                    continue;
                }
                // Strings, numbers and booleans give their text; arrays and objects their JSON.
                fetched.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        } catch (IOException | RuntimeException e) {
            return Tasks.forException(new FirebaseException("Fetch failed: can't read " + path, e));
        }
        boolean changed;
        synchronized (this) {
            changed = !fetched.equals(activated);
            activated = fetched;
        }
        Log.d(TAG, "fetchAndActivate: " + fetched.size() + " values from " + path);
        return Tasks.forResult(changed);
    }

    /**
     * "true" or "1" is true, "false" or "0" false (case-insensitive); any other text falls
     * through to the next source.
     */
    public boolean getBoolean(String key) {
        for (String value : valuesOf(key)) {
            // The SDK also takes t, yes, y and on as true, f, no, n and off as false; here those
            // fall through.
            if (value.equalsIgnoreCase("true") || value.equals("1")) {
                return true;
            }
            if (value.equalsIgnoreCase("false") || value.equals("0")) {
                return false;
            }
        }
        return false;
    }

    /**
     * A value that is not a whole number falls through to the next source.
     */
    public long getLong(String key) {
        for (String value : valuesOf(key)) {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                Log.w(TAG, "getLong: " + key + " is not a number: " + value);
            }
        }
        return 0L;
    }

    public String getString(String key) {
        List<String> values = valuesOf(key);
        return values.isEmpty() ? "" : values.get(0);
    }

    /** The activated value and then the default for key, leaving out those not set. */
    private synchronized List<String> valuesOf(String key) {
        List<String> values = new ArrayList<>(2);
        if (activated.containsKey(key)) {
            values.add(activated.get(key));
        }
        if (defaults.containsKey(key)) {
            values.add(defaults.get(key));
        }
        return values;
    }
}
