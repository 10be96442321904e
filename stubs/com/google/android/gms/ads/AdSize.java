/* Stand-in for the Google Mobile Ads SDK's AdSize: the ad servers can't be had here.
 * Only the standard banner size is used. */
package com.google.android.gms.ads;

public class AdSize {
    /** Standard banner, 320x50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
