/* Stand-in for Meta Audience Network's AdListener: the ad servers can't be had here.
 * Events of a banner AdView. */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
