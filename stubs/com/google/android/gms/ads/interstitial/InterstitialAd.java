/* Stand-in for the Google Mobile Ads SDK's InterstitialAd: the ad servers can't be had here.
 * A load with an ad unit id gives an ad with nothing to display; showing it reports shown, then
 * dismissed, or a failure on an activity that is going away. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Posts onAdLoaded with a new ad on the main thread when adUnitId is non-empty, else
     * onAdFailedToLoad.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback callback) {
        Log.d(TAG, "load: " + adUnitId);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (adUnitId == null || adUnitId.isEmpty()) {
            mainHandler.post(() -> callback.onAdFailedToLoad(new LoadAdError("No ad unit id set")));
        } else {
            mainHandler.post(() -> callback.onAdLoaded(new InterstitialAd(adUnitId)));
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /**
     * Posts onAdShowedFullScreenContent and then onAdDismissedFullScreenContent on the main thread;
     * an activity that is finishing or destroyed has no window to show on, so it posts
     * onAdFailedToShowFullScreenContent instead.
     */
    public void show(Activity activity) {
        // The same ad can be shown again and again here; Google's interstitial fails a second
        // show.
        Log.d(TAG, "show: " + adUnitId);
        // Without a callback set, the events go to one that ignores them.
        final FullScreenContentCallback callback = fullScreenContentCallback != null
                ? fullScreenContentCallback : new FullScreenContentCallback() { };
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (activity.isFinishing() || activity.isDestroyed()) {
            mainHandler.post(() -> callback.onAdFailedToShowFullScreenContent(
                    new AdError("The activity is finishing")));
            return;
        }
        mainHandler.post(callback::onAdShowedFullScreenContent);
        // Dismissed straight after it is shown; a real interstitial stays up until the user closes
        // it.
        mainHandler.post(callback::onAdDismissedFullScreenContent);
    }
}
