/* Stand-in for AppLovin's AppLovinSdk: the ad servers can't be had here.
 * Initialisation has nothing to set up, so it only reports completion on the main thread. */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";
    private static AppLovinSdk sInstance;

    private String mediationProvider;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    /**
     * Reports completion to the listener, posted on the main thread.
     */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        Log.d(TAG, "initializeSdk: mediation provider " + getInstance(context).mediationProvider);
        AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration() { };
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(configuration));
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
