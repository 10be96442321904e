/* Stand-in for the Google Mobile Ads SDK's banner AdView: the ad servers can't be had here.
 * It is an empty FrameLayout; a load reports loaded when an ad unit id is set, else a failure. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static final String TAG = "AdView";

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Posts onAdLoaded on the main thread when the ad unit id is non-empty, else onAdFailedToLoad.
     * The view stays empty either way.
     */
    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "loadAd: " + adSize + " banner for " + adUnitId);
        // Google's AdView throws IllegalStateException when the size or unit id is unset; here a
        // missing id fails and a missing size loads.
        final boolean hasUnitId = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) {
                return;
            }
            if (hasUnitId) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(new LoadAdError("No ad unit id set"));
            }
        });
    }
}
