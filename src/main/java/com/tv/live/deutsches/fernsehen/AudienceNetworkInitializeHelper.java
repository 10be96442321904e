package com.tv.live.deutsches.fernsehen;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Initialises the Audience Network SDK once per process and logs the outcome.
 */
public class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {
    private static final String TAG = "AudienceNetworkInit";

    /**
     * Does nothing when the SDK is already initialised; otherwise starts initialisation, whose
     * result arrives later in onInitialized.
     */
    public static void initialize(Context context) {
        // Repeat calls cost only this check once the SDK is up; each initialisation that does
        // start gets its own listener instance.
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.buildInitSettings(context)
                    .withInitListener(new AudienceNetworkInitializeHelper())
                    .initialize();
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        // Either way the result is only logged; a failed initialisation is not retried here.
        if (result.isSuccess()) {
            Log.d(TAG, "onInitialized: " + result.getMessage());
        } else {
            Log.e(TAG, "onInitialized: failed: " + result.getMessage());
        }
    }
}
