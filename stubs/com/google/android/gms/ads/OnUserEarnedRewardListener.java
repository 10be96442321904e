/* Stand-in for the Google Mobile Ads SDK's OnUserEarnedRewardListener: the ad servers can't be had
 * here. Told when a rewarded ad grants its reward. */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
