/* Stand-in for Meta Audience Network's AdSize: the ad servers can't be had here.
 * Only the 50 dp high banner is used. */
package com.facebook.ads;

public class AdSize {
    /** Full-width banner, 50 dp high. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "height " + height + "dp";
    }
}
