/* Stand-in for AppLovin's AppLovinSdkUtils: the ad servers can't be had here.
 * Unit conversion and the size type used for adaptive banners. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {

    /**
     * Converts dp to pixels with the screen density, rounded; e.g. 50 dp at density 2 is 100 px.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A banner size in dp. */
    public static class Size {
        /**
         * Only a height is kept; AppLovin's Size also carries a width.
         */
        private final int height;

        public Size(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }
}
