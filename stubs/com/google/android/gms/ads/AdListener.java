/* Stand-in for the Google Mobile Ads SDK's AdListener: the ad servers can't be had here.
 * Banner events; every method is empty so callers override only what they need. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
