/* Stand-in for SafeDK's DexBridge: SafeDK is an ad SDK's build-time instrumentation that is not
 * served anywhere. The app only tells it that Application.onCreate is starting; this logs that. */
package com.safedk.android.internal;

import android.app.Application;
import android.util.Log;

public class DexBridge {
    private static final String TAG = "SafeDK";

    /**
     * Called at the top of the Application's onCreate; only logs.
     */
    public static void appClassOnCreateBefore(Application application) {
        Log.d(TAG, "appClassOnCreateBefore: " + application.getClass().getName());
    }
}
