/*
 * Holds text content for subclasses: they fill mUrlContent, and getUrlContent returns it, or the
 * empty string until then.
 */
package com.tv.live.deutsches.fernsehen.utilitys.downloader;

import android.app.Activity;

public class DownloaderUtility {

    protected String mUrlContent = "";

    public DownloaderUtility(final Activity activity, String url) {
        //no code
    }

    public void onDownLoadFinished(final String result) {
        //no code
    }

    public String getUrlContent() {
        return mUrlContent;
    }

}
