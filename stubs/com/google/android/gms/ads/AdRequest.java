/* Stand-in for the Google Mobile Ads SDK's AdRequest: the ad servers can't be had here.
 * The app only builds empty requests, so a request carries nothing. */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
