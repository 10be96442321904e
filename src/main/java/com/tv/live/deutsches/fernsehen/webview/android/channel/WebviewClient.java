/*
 * WebView client that keeps every navigation inside the WebView and, when a page finishes, makes
 * the view visible and runs the script held by the given FileDownloaderUtility wrapped in an
 * immediately invoked function. isPageFinished reports whether any page has finished since
 * construction.
 */
package com.tv.live.deutsches.fernsehen.webview.android.channel;

import android.app.Activity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tv.live.deutsches.fernsehen.utilitys.downloader.FileDownloaderUtility;

public class WebviewClient extends WebViewClient {

    private Activity mActivity;
    private boolean mPageFinished = false;
    private FileDownloaderUtility mJavascriptNormal;

    public WebviewClient(final Activity activity, final FileDownloaderUtility javascript) {
        mActivity = activity;
        mJavascriptNormal = javascript;
    }

    public boolean isPageFinished() {
        return mPageFinished;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load each URL itself.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Never reset, so this stays true after the first finished page.
        mPageFinished = true;

        view.setVisibility(View.VISIBLE);

        String javascript = mJavascriptNormal.getUrlContent();
        // The function wrapper keeps the script's local variables out of the page's global scope;
        // empty content runs an empty function.
        view.loadUrl("javascript:(function() { " + javascript + "})()", null);
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Returning null lets the WebView fetch every resource normally.
        return null;
    }


}
