/*
 * Robolectric tests for the interstitial, AppLovin banner and rewarded ad loaders, each hosted by
 * a plain Activity. Loading and showing complete through posted tasks, so each test idles the main
 * looper at the points where it expects a callback to have run.
 */
package com.tv.live.deutsches.fernsehen.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.mediation.MaxError;
import com.tv.live.deutsches.fernsehen.TestSupport;
import com.tv.live.deutsches.fernsehen.ads.banner.loaders.AppLovinBanner;
import com.tv.live.deutsches.fernsehen.utilitys.AppTargetUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdLoadersTest {

    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void interstitialClosesAtOnceWithoutAdAndLoadsTheNextAfterDismissal() {
        InterstitialAdLoader loader = InterstitialAdLoader.getInstance(activity);
        int[] closes = {0};
        loader.showAd(activity, () -> closes[0]++);
        // Nothing is loaded yet, so the close callback runs synchronously inside showAd.
        assertEquals(1, closes[0]);

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loader.adLoaded());
        // When an ad is loaded, the close callback waits until the ad is dismissed on the looper.
        // A new ad is then loaded for the next show.
        loader.showAd(activity, () -> closes[0]++);
        assertEquals(1, closes[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, closes[0]);
        assertTrue(loader.adLoaded());

        // Showing on a finished activity makes the show fail.
        activity.finish();
        shadowOf(Looper.getMainLooper()).idle();
        loader.showAd(activity, () -> closes[0]++);
        // runOneTask runs only the failure callback. That lets the test see the dropped ad before
        // the queued reload fills it again.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(3, closes[0]);
        assertFalse("an ad that failed to show is dropped", loader.adLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loader.adLoaded());
    }

    @Test
    public void appLovinLoadFailureWithoutWaterfallMarksTheBannerFailed() {
        AppLovinBanner banner = new AppLovinBanner(activity);
        // A load failure when no other network is configured must leave the banner marked as
        // failed.
        banner.onAdLoadFailed(AppTargetUtil.getAppLovinBannerId(), new MaxError(-1, "No network", null));
        assertTrue(banner.failedToLoad());
    }

    @Test
    public void rewardedAdWithoutAdUnitIdReportsNoAdAndShowsNothing() {
        RewardedAdLoader loader = RewardedAdLoader.getInstance();
        loader.loadAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // With no ad unit ID, the LiveData reports false once the load attempt has run.
        assertFalse(loader.getAdLoadedChangeLd().getValue());
        assertFalse(loader.adLoaded());
        // The reward callback throws, so any reward given without an ad fails the test.
        loader.showRewardedAd(activity, () -> {
            throw new AssertionError("no reward without an ad");
        });
        shadowOf(Looper.getMainLooper()).idle();
    }
}
