/*
 * Calls BannerSwitcher makes on a host to swap banner views, size the spacers and start rotation.
 */
package com.tv.live.deutsches.fernsehen.ads.banner;

import android.view.View;

public interface MultiBannerInterface {

    void detachBanner();
    void attachBanner(View bannerView);
    void startBannerRotation();
    void setPadding(int top, int bottom);
}
