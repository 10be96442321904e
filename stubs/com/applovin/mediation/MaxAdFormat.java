/* Stand-in for AppLovin MAX's MaxAdFormat: the ad servers can't be had here.
 * Only the banner format and its adaptive size are used. */
package com.applovin.mediation;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat();

    private MaxAdFormat() {
    }

    /**
     * Size in dp for a full-width banner on this screen: 90 dp high on tablets (smallest width at
     * least 600 dp), else 50 dp.
     */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        int smallestWidthDp = activity.getResources().getConfiguration().smallestScreenWidthDp;
        return new AppLovinSdkUtils.Size(smallestWidthDp >= 600 ? 90 : 50);
    }
}
