package com.tv.live.deutsches.fernsehen.ads.banner.loaders;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

public class TestBannerLoader extends AbsBannerLoader {



    private static final String TAG = "TestBannerLoader";
    final LinearLayout banner;

    /**
     * color is a color resource ID resolved through ContextCompat, not a raw ARGB value.
     */
    public TestBannerLoader(Context context,@ColorRes int color) {

        banner = new LinearLayout(context);
        banner.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 100));
        banner.setBackgroundColor(ContextCompat.getColor(context,color));
        setAdLoaded(true);
        setFailedToLoad(false);

    }
    /**
     * loaded stays true after this, so both flags read true.
     */
    public void setFailure(){
        setFailedToLoad(true);
    }

    public View getBanner() {
        return banner;

    }

    @Override
    public void setVisibility(boolean visible) {
        super.setVisibility(visible);

        Log.d(TAG, "setVisibility: "+visible);
        if(visible){
            banner.setVisibility(View.VISIBLE);
        }else{
            // GONE removes the strip from layout as well as hiding it.
            banner.setVisibility(View.GONE);
        }
    }

}
