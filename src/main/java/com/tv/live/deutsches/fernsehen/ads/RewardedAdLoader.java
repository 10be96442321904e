/*
 * Holds at most one rewarded ad for the process and reports whether one is ready through LiveData.
 * loadAd starts a request unless an ad is already held; the load callbacks either store the ad and
 * post true, or clear it and post false. showRewardedAd displays the held ad and passes an earned
 * reward to the caller's listener. On dismissal it drops the ad, posts false and loads the next
 * one. Showing with no ad ready returns without calling the listener.
 */
package com.tv.live.deutsches.fernsehen.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.safedk.android.internal.special.SpecialsBridge;
import com.tv.live.deutsches.fernsehen.utilitys.AppTargetUtil;

public class RewardedAdLoader {
    private static volatile RewardedAdLoader sInstance;
    private RewardedAd mRewardedAd;

    private static final String TAG = "RewardedAdLoader";

    /**
     * LiveData.setValue must be called on the main thread, so every path that updates this value
     * has to run there.
     */
    private final MutableLiveData<Boolean> adLoadedChangeLd = new MutableLiveData<>();

    /**
     * Double-checked locking on the volatile field creates one shared instance on first use.
     */
    public static RewardedAdLoader getInstance() {
        if (sInstance == null) {
            synchronized (RewardedAdLoader.class) {
                if (sInstance == null) {
                    sInstance = new RewardedAdLoader();
                }
            }
        }
        return sInstance;
    }

    public void loadAd(  Context context) {

        AdRequest adRequest = new AdRequest.Builder().build();
        // With an ad already held the call returns without updating the LiveData, so observers
        // keep the previous true.
        if (mRewardedAd != null) {
            Log.w(TAG, "loadAd: ad already loaded");
            return;
        }
        RewardedAd.load(context, AppTargetUtil.getRewardedAdId(),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.getMessage());
                        mRewardedAd = null;
                        // Observers get false on every failed load, even when the value was
                        // already false.
                        adLoadedChangeLd.setValue(false);
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        Log.d(TAG, "Ad was loaded.");
                        adLoadedChangeLd.setValue(true);
                    }
                });

    }

    public LiveData<Boolean> getAdLoadedChangeLd() {
        return adLoadedChangeLd;
    }

    public boolean adLoaded() {
        return mRewardedAd != null;
    }


    public void showRewardedAd(Activity activity, OnEventListener onEventListener) {
        // With no ad, the method returns without touching onEventListener, so the caller gets
        // neither a reward nor any other signal.
        if (mRewardedAd == null) {
            return;
        }
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "Ad was shown.");
            }

            // On a failed show the ad reference is kept and no reload starts, so adLoaded() still
            // reports true afterwards.
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.d(TAG, "Ad failed to show.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                Log.d(TAG, "Ad was dismissed.");
                // Clearing before loadAd is needed because loadAd returns early while an ad is
                // held; the showing activity is also used as the load context.
                mRewardedAd = null;
                adLoadedChangeLd.setValue(false);

                loadAd(activity);
            }
        });

        SpecialsBridge.rewardedAdShow(mRewardedAd, activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                // Handle the reward.
                Log.d(TAG, "The user earned the reward.");
                // onEventListener is called without a null check, so callers must pass a listener.
                onEventListener.onUserEarnedReward();
            }
        });

    }

    public interface OnEventListener {
        void onUserEarnedReward();
    }
}
