/* Stand-in for the Google Mobile Ads SDK's RewardedAd: the ad servers can't be had here.
 * A load with an ad unit id gives an ad with nothing to display; showing it reports shown, the
 * reward, then dismissed. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private static final String TAG = "RewardedAd";

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Posts onAdLoaded with a new ad on the main thread when adUnitId is non-empty, else
     * onAdFailedToLoad.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            RewardedAdLoadCallback callback) {
        Log.d(TAG, "load: " + adUnitId);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (adUnitId == null || adUnitId.isEmpty()) {
            mainHandler.post(() -> callback.onAdFailedToLoad(new LoadAdError("No ad unit id set")));
        } else {
            mainHandler.post(() -> callback.onAdLoaded(new RewardedAd(adUnitId)));
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /**
     * Posts, on the main thread, onAdShowedFullScreenContent, the reward to rewardListener, then
     * onAdDismissedFullScreenContent.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        Log.d(TAG, "show: " + adUnitId);
        // Without a callback set, the events go to one that ignores them.
        final FullScreenContentCallback callback = fullScreenContentCallback != null
                ? fullScreenContentCallback : new FullScreenContentCallback() { };
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Reports again on every show; the SDK's ad shows once.
        mainHandler.post(callback::onAdShowedFullScreenContent);
        // Always rewards; the SDK rewards only a user who earned it.
        mainHandler.post(() -> rewardListener.onUserEarnedReward(new RewardItem() { }));
        mainHandler.post(callback::onAdDismissedFullScreenContent);
    }
}
