package com.tv.live.deutsches.fernsehen.webview.gecko.channel;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.tv.live.deutsches.fernsehen.fragments.ChannelFragmentGecko;

import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoView;

/**
 * Shows the fragment's progress bar while a page loads; when the page stops, hides it and shows
 * the GeckoView, which the fragment hides before the load.
 */
public class ProgressDelegate implements GeckoSession.ProgressDelegate {

    private static final String TAG = "ProgressDelegate";

    private final ChannelFragmentGecko mFragment;

    public ProgressDelegate(ChannelFragmentGecko fragment) {
        mFragment = fragment;
    }

    @Override
    public void onPageStart(@NonNull GeckoSession session, @NonNull String url) {
        Log.d(TAG, "onPageStart: " + url);
        runOnUiThread(() -> {
            // Checked inside the posted action because the view can go away between posting and
            // running.
            if (mFragment.getProgressBar() != null) {
                mFragment.getProgressBar().setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onPageStop(@NonNull GeckoSession session, boolean success) {
        Log.d(TAG, "onPageStop: success: " + success);
        runOnUiThread(() -> {
            if (mFragment.getProgressBar() != null) {
                mFragment.getProgressBar().setVisibility(View.GONE);
            }
            GeckoView webview = mFragment.getWebview();
            if (webview != null) {
                // Reveals the view the fragment hid before loading, whether or not the page
                // loaded.
                webview.setVisibility(View.VISIBLE);
            }
        });
    }

    /** Runs action on the UI thread; drops it when the fragment has left its activity. */
    private void runOnUiThread(Runnable action) {
        Activity activity = mFragment.getActivity();
        // Without an activity there is nothing to update, so the change is dropped, not queued.
        if (activity == null) {
            Log.d(TAG, "runOnUiThread: fragment has no activity");
            return;
        }
        activity.runOnUiThread(action);
    }
}
