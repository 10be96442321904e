/* Stand-in for GeckoView's WebExtensionController: the browser engine can't be had here. Installs
 * built-in extensions from the app's assets: the location must be
 * "resource://android/assets/<folder>/", whose manifest.json must be readable JSON and, when it
 * names a gecko id, name the id given. No script is run. */
package org.mozilla.geckoview;

import android.util.Log;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebExtensionController {

    private static final String TAG = "WebExtensionController";
    private static final String ASSETS_LOCATION = "resource://android/assets/";

    private final GeckoRuntime mRuntime;
    private final List<WebExtension> mInstalled = new ArrayList<>();

    WebExtensionController(GeckoRuntime runtime) {
        mRuntime = runtime;
    }

    /**
     * Installs the built-in extension at uri under id, or gives the one already installed under
     * id. Fails when the manifest can't be read or names another id.
     */
    @NonNull
    public synchronized GeckoResult<WebExtension> ensureBuiltIn(@NonNull String uri, @NonNull String id) {
        // An installed id is returned as is, with no version check; GeckoView's ensureBuiltIn
        // reinstalls when the extension's version has changed.
        for (WebExtension extension : mInstalled) {
            if (extension.id.equals(id)) {
                return GeckoResult.fromValue(extension);
            }
        }
        try {
            checkManifest(uri, id);
        } catch (IOException | JSONException | IllegalArgumentException e) {
            Log.e(TAG, "ensureBuiltIn: can't install " + id + " from " + uri, e);
            return GeckoResult.fromException(e);
        }
        WebExtension extension = new WebExtension(uri, id);
        mInstalled.add(extension);
        Log.d(TAG, "ensureBuiltIn: installed " + id + " from " + uri);
        return GeckoResult.fromValue(extension);
    }

    /** Stand-in only: the extensions installed so far, oldest first. */
    @NonNull
    public synchronized List<WebExtension> getInstalled() {
        return Collections.unmodifiableList(new ArrayList<>(mInstalled));
    }

    private void checkManifest(String uri, String id) throws IOException, JSONException {
        if (!uri.startsWith(ASSETS_LOCATION)) {
            throw new IllegalArgumentException("not a built-in extension location: " + uri);
        }
        String folder = uri.substring(ASSETS_LOCATION.length());
        if (!folder.isEmpty() && !folder.endsWith("/")) {
            folder += "/";
        }
        JSONObject manifest;
        try (InputStream in = mRuntime.getContext().getAssets().open(folder + "manifest.json")) {
            manifest = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONObject settings = manifest.optJSONObject("browser_specific_settings");
        JSONObject gecko = settings == null ? null : settings.optJSONObject("gecko");
        String declaredId = gecko == null ? null : gecko.optString("id", null);
        if (declaredId != null && !declaredId.equals(id)) {
            throw new IllegalArgumentException("manifest names id " + declaredId + ", not " + id);
        }
    }
}
