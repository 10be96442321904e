/* Stand-in for Meta Audience Network's AdSettings: the ad servers can't be had here.
 * The settings only matter to a real ad server, so they are logged. */
package com.facebook.ads;

import android.util.Log;

public class AdSettings {
    private static final String TAG = "AdSettings";

    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CRASH_DEBUG_MODE
    }

    /**
     * Only logged; Audience Network makes integration errors crash in this mode.
     */
    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
        Log.d(TAG, "setIntegrationErrorMode: " + mode);
    }

    public static void addTestDevice(String deviceIdHash) {
        Log.d(TAG, "addTestDevice: " + deviceIdHash);
    }
}
