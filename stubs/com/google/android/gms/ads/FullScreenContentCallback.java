/* Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback: the ad servers can't be had
 * here. Events of a full-screen ad's show; every method is empty so callers override only what
 * they need. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
