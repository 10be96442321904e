/* Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener: the ad servers can't
 * be had here. Told when MobileAds.initialize completes. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
