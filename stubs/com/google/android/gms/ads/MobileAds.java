/* Stand-in for the Google Mobile Ads SDK's MobileAds: the ad servers can't be had here.
 * Initialisation has nothing to set up, so it only reports completion on the main thread. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static final String TAG = "MobileAds";

    /**
     * Reports completion to the listener, posted on the main thread.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.d(TAG, "initialize");
        InitializationStatus status = new InitializationStatus() { };
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }

    /**
     * Only logs the test device ids: no ad is ever served, so no device needs to be marked as a
     * test one.
     */
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        Log.d(TAG, "setRequestConfiguration: test devices " + requestConfiguration.getTestDeviceIds());
    }
}
