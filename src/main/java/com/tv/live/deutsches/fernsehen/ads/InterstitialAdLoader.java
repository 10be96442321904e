/*
 * Keeps at most one interstitial ad loaded for the whole process and shows it on demand. The
 * lazily created singleton initializes the mobile ads SDK with the application context and starts
 * the first load once that completes. loadAd requests an ad on the main thread unless one is
 * already held. showAd displays the held ad; if none is ready, it calls the listener at once, so a
 * caller can continue in onAdClosed whether or not an ad appeared. After a dismissal or a failed
 * show, the reference is dropped and a new load begins.
 */
package com.tv.live.deutsches.fernsehen.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.safedk.android.internal.special.SpecialsBridge;
import com.tv.live.deutsches.fernsehen.utilitys.AppTargetUtil;

public class InterstitialAdLoader {
    public final static String TAG = "InterstitialAdLoader";
    /**
     * volatile works with the double-checked locking in getInstance, so another thread never sees
     * a partly built instance.
     */
    private static volatile InterstitialAdLoader sInstance;

    /**
     * null means no ad is ready. Only the load callback sets it, and it is cleared when an ad is
     * shown, dismissed, fails to show or fails to load.
     */
    private InterstitialAd mInterstitialAd;

    public static InterstitialAdLoader getInstance(Context context) {
        if (sInstance == null) {
            synchronized (InterstitialAdLoader.class) {
                if (sInstance == null) {
                    // Only the application context reaches the constructor, so the singleton does
                    // not keep hold of the activity that asked first.
                    sInstance = new InterstitialAdLoader(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private InterstitialAdLoader(Context context) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "onInitializationComplete");
                // The first load waits for SDK initialization; the context here is the application
                // context passed in by getInstance.
                loadAd(context);
            }
        });
    }

    public void loadAd(Context context) {
        // With an ad already held this is a no-op, so repeated calls after a successful load do
        // not stack requests.
        if (mInterstitialAd != null) {
            Log.d(TAG, "loadAd: already loaded");
            return;
        }
        // The request is posted to the main thread's executor, so callers of loadAd need not be on
        // the main thread themselves.
        ContextCompat.getMainExecutor(context).execute(new Runnable() {
            @Override
            public void run() {
                // Request a new ad if one isn't already loaded.
                AdRequest adRequest = new AdRequest.Builder().build();

                InterstitialAd.load(context, AppTargetUtil.getInterstitialId(), adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                // The mInterstitialAd reference will be null until
                                // an ad is loaded.
                                mInterstitialAd = interstitialAd;
                                Log.i(TAG, "loadAd: onAdLoaded");
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // Handle the error
                                Log.i(TAG, loadAdError.getMessage());
                                mInterstitialAd = null;

                            }
                        });
            }
        });
    }

    public void showAd(Activity activity, final OnAdListener onAdListener) {
        if (mInterstitialAd != null) {
            // A fresh callback is attached on each show, so it closes over this call's activity
            // and listener; it must be set before the ad is handed on below.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    Log.d(TAG, "showAd: The ad was dismissed.");
                    if (onAdListener != null) {
                        onAdListener.onAdClosed();
                    }
                    // Clearing before reloading is required: loadAd returns early while
                    // mInterstitialAd is non-null, so the reload would be skipped. The activity
                    // passed to showAd serves as the load context.
                    mInterstitialAd = null;
                    loadAd(activity);

                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d(TAG, "showAd: The ad failed to show." + adError.getMessage());
                    if (onAdListener != null) {
                        onAdListener.onAdClosed();
                    }
                    // An ad that failed to show is dropped and a new one loaded, as after a dismissal.
                    mInterstitialAd = null;
                    loadAd(activity);

                }

                // Clearing on show makes adLoaded() report false while the ad is on screen, so the
                // same ad cannot be shown twice.
                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    mInterstitialAd = null;
                }
            });
            SpecialsBridge.interstitialAdShow(mInterstitialAd, activity);
        } else {
            // With no ad ready, the listener runs synchronously, so the caller's follow-up work
            // still happens.
            if (onAdListener != null) {
                onAdListener.onAdClosed();
            }
        }
    }

    public boolean adLoaded() {
        return mInterstitialAd != null;
    }


    public interface OnAdListener {
        void onAdClosed();
    }
}
