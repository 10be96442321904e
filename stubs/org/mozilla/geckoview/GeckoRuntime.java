/* Stand-in for GeckoView's GeckoRuntime: the browser engine can't be had here. One runtime per
 * process, holding the storage controller and the controller of installed web extensions, which
 * reads the built-in extensions from the app's assets. */
package org.mozilla.geckoview;

import android.content.Context;

import androidx.annotation.NonNull;

public class GeckoRuntime {

    private static GeckoRuntime sDefault;

    private Context mContext;
    private final StorageController mStorageController = new StorageController();
    private final WebExtensionController mWebExtensionController = new WebExtensionController(this);

    private GeckoRuntime() {
    }

    /**
     * The process's runtime, made on the first call. The stand-in keeps the application context
     * of the latest call, so a new Robolectric application's assets are read.
     */
    @NonNull
    public static synchronized GeckoRuntime getDefault(@NonNull Context context) {
        if (sDefault == null) {
            sDefault = new GeckoRuntime();
        }
        sDefault.mContext = context.getApplicationContext();
        return sDefault;
    }

    Context getContext() {
        return mContext;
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
