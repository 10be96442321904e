/* Stand-in for GeckoView's GeckoSessionSettings: the browser engine can't be had here. Keeps the
 * user agent override (read by GeckoSession.getUserAgent) and the display mode. */
package org.mozilla.geckoview;

import androidx.annotation.Nullable;

public class GeckoSessionSettings {

    public static final int DISPLAY_MODE_BROWSER = 0;

    private String mUserAgentOverride;
    private int mDisplayMode = DISPLAY_MODE_BROWSER;

    public GeckoSessionSettings() {
    }

    public void setUserAgentOverride(@Nullable String userAgent) {
        mUserAgentOverride = userAgent;
    }

    @Nullable
    public String getUserAgentOverride() {
        return mUserAgentOverride;
    }

    public void setDisplayMode(int mode) {
        mDisplayMode = mode;
    }
}
