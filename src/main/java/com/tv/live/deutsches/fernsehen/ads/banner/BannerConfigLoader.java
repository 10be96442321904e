/*
 * Supplies banner rotation settings such as network order, shuffle, repeat, reset, delay and
 * padding, and reports through ConfigLoadedCb when they can be read.
 */
package com.tv.live.deutsches.fernsehen.ads.banner;

import java.util.List;

public interface BannerConfigLoader {
    boolean shuffleBanners();
    boolean repeatBannerSequence();
    boolean resetSequenceOnActivityChange();
    List<String> getAdNetworks();
    long delayMs();
    int paddingBottom();
    int paddingTop();
    void configLoadedLd(ConfigLoadedCb configLoadedCb);
    interface ConfigLoadedCb {
        void onFetch(boolean success);
    }
}
