/*
 * Base state for a banner ad loader. Subclasses supply the view and set the loaded and failed
 * flags from their ad callbacks. Callers poll those flags, toggle visibility and register one
 * click listener.
 */
package com.tv.live.deutsches.fernsehen.ads.banner.loaders;

import android.view.View;

public abstract class AbsBannerLoader {

    /**
     * Holds one click listener. Subclasses null-check it before each call, so after
     * removeOnEventListener clicks go unreported.
     */
    OnEventListener onEventListener;

    boolean failedToLoad = false;
    boolean loaded = false;

    /**
     * Starts true. The base setter only records the value, and subclasses also apply it to their
     * view.
     */
    boolean visible = true;

    public interface OnEventListener{
        void onAdClicked();
    }

    public void setOnEventListener(OnEventListener onEventListener){
        this.onEventListener = onEventListener;
    }

    public abstract View getBanner();


    public boolean loaded() {
        return loaded;
    }

    public boolean failedToLoad() {
        return failedToLoad;
    }

    public void setFailedToLoad(boolean failedToLoad) {
        this.failedToLoad = failedToLoad;
    }

    public void setAdLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setVisibility(boolean visible){
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void removeOnEventListener() {
        onEventListener = null;
    }
}
