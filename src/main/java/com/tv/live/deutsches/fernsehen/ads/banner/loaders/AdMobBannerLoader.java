/*
 * Builds a fixed-size AdMob banner view and starts one load in the constructor. The SDK's load and
 * failure callbacks become the base loaded and failed flags, and clicks go to the registered
 * listener. Visibility changes are mirrored onto the view.
 */
package com.tv.live.deutsches.fernsehen.ads.banner.loaders;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.tv.live.deutsches.fernsehen.utilitys.AppTargetUtil;

public class AdMobBannerLoader extends AbsBannerLoader {


    public static final String TAG = "AdMobBannerLoader";
    final AdView adView;

    public AdMobBannerLoader(Context context) {


        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);

        // With no unit ID the view still exists and getBanner returns it. No listener is attached
        // and nothing loads, so only failedToLoad() becomes true.
        if(AppTargetUtil.getAdmobBannerId()==null){
            setFailedToLoad(true);
            return;
        }

        adView.setAdUnitId(AppTargetUtil.getAdmobBannerId());


        AdRequest adRequest = new AdRequest.Builder().build();

        // These callbacks run after the constructor has returned, and the flags they set are what
        // callers poll.
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "onAdLoaded: ");
                setAdLoaded(true);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.e(TAG, "onAdFailedToLoad: "+ loadAdError);

                setFailedToLoad(true);

            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {

                // The listener may be absent or removed, and then the click is dropped.
                if (onEventListener != null) {
                    onEventListener.onAdClicked();
                }

            }

            @Override
            public void onAdClosed() {
            }
        });
        adView.loadAd(adRequest);

    }

    public View getBanner() {
        Log.d(TAG, "getBanner: ");
        return adView;

    }


    @Override
    public void setVisibility(boolean visible) {
        super.setVisibility(visible);

        Log.d(TAG, "setVisibility: " +visible);
        if (visible) {
            adView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden banner takes no layout space.
            adView.setVisibility(View.GONE);
        }
    }

}
