/* Stand-in for the Google Mobile Ads SDK's RewardedAdLoadCallback: the ad servers can't be had
 * here. Told the outcome of RewardedAd.load. */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
