/* Stand-in for Meta Audience Network's banner AdView: the ad servers can't be had here.
 * It is an empty FrameLayout; a load reports loaded when the placement id is non-empty, else an
 * error. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private static final String TAG = "FacebookAdView";

    private final String placementId;
    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    /**
     * Posts onAdLoaded on the main thread when the placement id is non-empty, else onError. The
     * view stays empty either way.
     */
    public void loadAd(AdViewLoadConfig config) {
        Log.d(TAG, "loadAd: " + adSize + " banner for " + placementId);
        final AdListener listener = config.adListener;
        // With no listener nothing happens at all; Audience Network's AdView still loads, and a
        // set id can still fail there.
        if (listener == null) {
            return;
        }
        final boolean hasPlacementId = placementId != null && !placementId.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (hasPlacementId) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, new AdError("No placement id set"));
            }
        });
    }

    /** Builds the settings of one load: the listener that gets its events. */
    public static class AdViewLoadConfigBuilder {
        private AdListener adListener;

        public AdViewLoadConfigBuilder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(adListener);
        }
    }

    public static class AdViewLoadConfig {
        private final AdListener adListener;

        private AdViewLoadConfig(AdListener adListener) {
            this.adListener = adListener;
        }
    }
}
