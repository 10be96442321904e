/*
 * Process-wide singleton that stores one GeckoRuntime: getGeckoRuntime returns null until
 * addGeckoRuntime has been called, and each later call replaces the stored runtime.
 */
package com.tv.live.deutsches.fernsehen.manager;

import org.mozilla.geckoview.ContentBlocking;
import org.mozilla.geckoview.GeckoRuntime;

public class GeckoManager {

    private static GeckoManager sSoleInstance = new GeckoManager();
    private GeckoRuntime mGeckoRuntime;

    private ContentBlocking.Settings settings;

    private GeckoManager() {
    }

    public static GeckoManager getInstance() {
        return sSoleInstance;
    }

    public void addGeckoRuntime(GeckoRuntime runtime) {
        mGeckoRuntime = runtime;
    }

    public GeckoRuntime getGeckoRuntime() {
        return mGeckoRuntime;
    }

}
