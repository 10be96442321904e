/* Stand-in for the Google Mobile Ads SDK's LoadAdError: the ad servers can't be had here.
 * Reported when an ad can't be loaded. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
