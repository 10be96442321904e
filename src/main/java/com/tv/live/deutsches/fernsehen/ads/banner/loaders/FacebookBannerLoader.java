/*
 * Creates an Audience Network banner 50 dp high for the configured placement ID and starts loading
 * it at once, with itself as the listener. Errors set the failed flag, a loaded ad sets the loaded
 * flag, and clicks go to the registered listener.
 */
package com.tv.live.deutsches.fernsehen.ads.banner.loaders;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.tv.live.deutsches.fernsehen.utilitys.AppTargetUtil;

public class FacebookBannerLoader extends AbsBannerLoader implements AdListener {


    private static final String TAG = "FacebookBannerLoader";
    final AdView adView;


    public FacebookBannerLoader(Context activity) {



        String adUnitId = AppTargetUtil.getFacebookBannerPlaymentId();

        adView = new AdView(activity, adUnitId, AdSize.BANNER_HEIGHT_50);

        // When the ID lookup returns null, getBanner still returns the view, but no load is
        // requested and only the failed flag changes.
        if(AppTargetUtil.getFacebookBannerPlaymentId()==null){
            setFailedToLoad(true);
            return;
        }

        adView.loadAd(adView.buildLoadAdConfig().withAdListener(this).build());


    }

    public View getBanner() {


        return adView;

    }


    @Override
    public void onError(Ad ad, AdError adError) {
        // Any error, whatever its code, marks the loader failed.
        setFailedToLoad(true);

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Logs whole seconds since the epoch to time when the load finished.
        Log.d(TAG, "onAdLoaded: "+ (System.currentTimeMillis()/1000));

        setAdLoaded(true);
    }

    @Override
    public void onAdClicked(Ad ad) {

        if (onEventListener != null) {
            onEventListener.onAdClicked();
        }

    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.d(TAG, "onLoggingImpression: ");
    }
}
