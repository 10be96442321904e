/* Stand-in for GeckoView's GeckoRuntime: the browser engine can't be had here. A runtime holds the
 * settings it was made with, the storage controller and the controller of installed web
 * extensions, which reads the built-in extensions from the app's assets. */
package org.mozilla.geckoview;

import android.content.Context;

import androidx.annotation.NonNull;

public class GeckoRuntime {

    private final Context mContext;
    private final GeckoRuntimeSettings mSettings;
    private final StorageController mStorageController = new StorageController();
    private final WebExtensionController mWebExtensionController = new WebExtensionController(this);

    private GeckoRuntime(Context context, GeckoRuntimeSettings settings) {
        mContext = context.getApplicationContext();
        mSettings = settings;
    }

    /**
     * A new runtime with the given settings. The app keeps one per process.
     */
    @NonNull
    public static GeckoRuntime create(@NonNull Context context, @NonNull GeckoRuntimeSettings settings) {
        return new GeckoRuntime(context, settings);
    }

    Context getContext() {
        return mContext;
    }

    @NonNull
    public GeckoRuntimeSettings getSettings() {
        return mSettings;
    }

    @NonNull
    public StorageController getStorageController() {
        return mStorageController;
    }

    @NonNull
    public WebExtensionController getWebExtensionController() {
        return mWebExtensionController;
    }
}
