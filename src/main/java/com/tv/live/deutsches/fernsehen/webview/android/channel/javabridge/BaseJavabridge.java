/*
 * Answers page JavaScript, through the held Activity's configuration, whether the screen is
 * anything other than portrait.
 */
package com.tv.live.deutsches.fernsehen.webview.android.channel.javabridge;

import android.app.Activity;
import android.content.res.Configuration;
import android.webkit.JavascriptInterface;

public class BaseJavabridge {

    protected Activity mChannelActivity;

    public BaseJavabridge(final Activity channelActivity) {
        mChannelActivity = channelActivity;
    }

    /**
     * @return true unless the screen is in portrait orientation
     */
    @JavascriptInterface
    public boolean isLandscape() {

        int orientation = mChannelActivity.getResources().getConfiguration().orientation;
        //  Portrait   = 1
        //  Landscape  = 2
        //  Undefined  = 0

        return orientation != Configuration.ORIENTATION_PORTRAIT;
    }

}
