/*
 * JavaScript bridge that keeps a Context and exposes a showToast entry point whose body does
 * nothing.
 */
package com.tv.live.deutsches.fernsehen.webview.android.channel.javabridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class LinkInternJavabridge {

    private Context mContext;


    public LinkInternJavabridge(final Context context) {
        mContext = context;
    }

    @JavascriptInterface
    public void showToast(String toast) {
    }

}
