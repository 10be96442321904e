package com.tv.live.deutsches.fernsehen.webview.android.channel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.tv.live.deutsches.fernsehen.activities.ChannelActivity;

/**
 * Shows a page's own fullscreen video over the whole screen and tells the channel screen when it
 * starts and ends.
 */
public class ChromeClient extends WebChromeClient {

    private final Activity mActivity;
    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;

    /**
     * activity must be a ChannelActivity; the casts below throw ClassCastException otherwise.
     */
    public ChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one fullscreen view at a time; a second request is turned down at once.
        if (mCustomView != null) {
            // Reporting the view as hidden lets the page leave its fullscreen state instead of
            // waiting.
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        // Added to the decor view so it covers the whole window, above the content and any app
        // bar.
        getDecorView().addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ChannelActivity) mActivity).onNativeFullscreen(true);
    }

    @Override
    public void onHideCustomView() {
        // A hide with nothing shown, such as after a refused second request, does nothing.
        if (mCustomView == null) {
            return;
        }
        getDecorView().removeView(mCustomView);
        // Cleared before the callback, so the state is already "nothing shown" when the page hears
        // of it.
        mCustomView = null;
        mCustomViewCallback.onCustomViewHidden();
        ((ChannelActivity) mActivity).onNativeFullscreen(false);
    }

    private ViewGroup getDecorView() {
        return (ViewGroup) mActivity.getWindow().getDecorView();
    }
}
