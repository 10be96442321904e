/*
 * Actions a host can ask of any channel fragment: reload, fullscreen switch, station URL.
 */
package com.tv.live.deutsches.fernsehen.fragments;

import androidx.annotation.Keep;

@Keep
public interface ChannelFragmentInterface {

    void reload();
    void fullscreen(boolean isFullscreen);
    String getUrl();
}
