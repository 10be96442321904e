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
     * Only logged: the builder has already logged the test device ids, and no ad is ever served.
     */
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        Log.d(TAG, "setRequestConfiguration");
    }
}
