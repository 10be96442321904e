/* Stand-in for the Google Mobile Ads SDK's AdError: the ad servers can't be had here.
 * An error is just its message. */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": " + message;
    }
}
