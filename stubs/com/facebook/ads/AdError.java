/* Stand-in for Meta Audience Network's AdError: the ad servers can't be had here.
 * An error is just its message. */
package com.facebook.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError: " + message;
    }
}
