/*
 * Passes the page's fullscreen changes on to the channel screen on the UI thread.
 */
package com.tv.live.deutsches.fernsehen.webview.gecko.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.tv.live.deutsches.fernsehen.activities.ChannelActivity;
import com.tv.live.deutsches.fernsehen.fragments.ChannelFragmentGecko;

import org.mozilla.geckoview.GeckoSession;

/**
 * Passes the page's own fullscreen (e.g. the player's fullscreen button) on to the channel screen.
 */
public class ContentDelegate implements GeckoSession.ContentDelegate {

    private static final String TAG = "ContentDelegate";

    private final ChannelFragmentGecko mFragment;

    public ContentDelegate(ChannelFragmentGecko fragment) {
        mFragment = fragment;
    }

    @Override
    public void onFullScreen(@NonNull GeckoSession session, boolean fullScreen) {
        Log.d(TAG, "onFullScreen: " + fullScreen);
        // The cast assumes the fragment sits in a ChannelActivity; getActivity is null once the
        // fragment is detached, and the event is then dropped.
        ChannelActivity activity = (ChannelActivity) mFragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> activity.onNativeFullscreen(fullScreen));
        }
    }
}
