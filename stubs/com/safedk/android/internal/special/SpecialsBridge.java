/* Stand-in for SafeDK's SpecialsBridge: SafeDK is an ad SDK's build-time instrumentation that is
 * not served anywhere. The instrumented code routes full-screen ad shows through it; this shows the
 * given ad on the given activity. */
package com.safedk.android.internal.special;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class SpecialsBridge {
    private static final String TAG = "SafeDK-Special";

    public static void interstitialAdShow(InterstitialAd interstitialAd, Activity activity) {
        Log.d(TAG, "interstitialAdShow");
        interstitialAd.show(activity);
    }

    public static void rewardedAdShow(RewardedAd rewardedAd, Activity activity,
                                      OnUserEarnedRewardListener listener) {
        Log.d(TAG, "rewardedAdShow");
        rewardedAd.show(activity, listener);
    }
}
