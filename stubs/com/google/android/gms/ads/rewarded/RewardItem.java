/* Stand-in for the Google Mobile Ads SDK's RewardItem: the ad servers can't be had here.
 * The app never reads the reward's type or amount; it only learns that one was earned. */
package com.google.android.gms.ads.rewarded;

/**
 * Lacks the SDK's getAmount and getType.
 */
public interface RewardItem {
}
