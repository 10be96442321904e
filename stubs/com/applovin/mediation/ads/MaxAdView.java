/* Stand-in for AppLovin MAX's MaxAdView: the ad servers can't be had here.
 * It is an empty FrameLayout; a load reports loaded when the ad unit id is non-empty, else a
 * failure whose waterfall asked no network. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;

import java.util.Collections;

public class MaxAdView extends FrameLayout {
    private static final String TAG = "MaxAdView";
    /** Error code reported when there is no ad unit id to load. */
    private static final int ERROR_NO_AD_UNIT_ID = -1;

    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Only logged: there is no ad server to pass the parameter to.
     */
    public void setExtraParameter(String key, String value) {
        Log.d(TAG, "setExtraParameter: " + key + "=" + value);
    }

    /**
     * Posts onAdLoaded on the main thread when the ad unit id is non-empty, else onAdLoadFailed.
     * The view stays empty either way.
     */
    public void loadAd() {
        Log.d(TAG, "loadAd: " + adUnitId);
        // Reports loaded without asking any server; AppLovin's MaxAdView loads over the network
        // and can fail even with a valid id.
        final boolean hasUnitId = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (hasUnitId) {
                listener.onAdLoaded(new MaxAd() { });
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError(ERROR_NO_AD_UNIT_ID,
                        "No ad unit id set", new MaxAdWaterfallInfo(Collections.emptyList())));
            }
        });
    }

    /**
     * Only logged: an empty banner has nothing to refresh.
     */
    public void startAutoRefresh() {
        Log.d(TAG, "startAutoRefresh");
    }

    /**
     * Only logged: an empty banner has nothing to refresh.
     */
    public void stopAutoRefresh() {
        Log.d(TAG, "stopAutoRefresh");
    }
}
