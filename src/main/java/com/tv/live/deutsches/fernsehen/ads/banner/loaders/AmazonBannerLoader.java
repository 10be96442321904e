/*
 * A placeholder loader: the constructor does nothing, getBanner returns null, and both status
 * flags stay false.
 */
package com.tv.live.deutsches.fernsehen.ads.banner.loaders;

import android.content.Context;
import android.view.View;

public class AmazonBannerLoader extends AbsBannerLoader {

    public AmazonBannerLoader(Context context) {
    }

    public View getBanner() {
        return null;
    }

}
