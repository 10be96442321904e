/*
 * Tests for MultiBanner on MainActivity and for BannerSwitcher, which picks the loader whose
 * banner the view shows. TestSupport.remoteConfig sets the network order, delays, repeat and close
 * duration before the activity starts. Rotation timing is driven by idleFor on the main looper,
 * and the closed-at time persists through PreferenceUtil across new MainActivity instances.
 */
package com.tv.live.deutsches.fernsehen.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.tv.live.deutsches.fernsehen.R;
import com.tv.live.deutsches.fernsehen.TestSupport;
import com.tv.live.deutsches.fernsehen.activities.MainActivity;
import com.tv.live.deutsches.fernsehen.ads.banner.loaders.TestBannerLoader;
import com.tv.live.deutsches.fernsehen.utilitys.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    private static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void mainScreenShowsTheSwitchersBannersInTurnEveryFiveSecondsAtLeastUntilStopped() {
        // The delay is configured as one second, yet the test expects a switch only after five
        // seconds. That checks the five-second minimum.
        TestSupport.remoteConfig("{\"banner_networks\":[\"yellow\",\"admob\"],\"banner_delay_secs\":1,"
                + "\"repeat_banners_sequence\":true}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MultiBanner banner = controller.get().findViewById(R.id.multi_banner);
        TestSupport.await(banner::isAdVisible);
        View first = banner.bannerView;
        // Four seconds in, the first network's banner must still be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertSame(first, banner.bannerView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At five seconds the second network, admob, is shown.
        assertTrue(banner.bannerView instanceof AdView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // With repeat_banners_sequence on, the rotation wraps back to the same first view object.
        assertSame(first, banner.bannerView);

        // Stopping the activity hides the ad.
        controller.pause().stop();
        assertFalse(banner.isAdVisible());

        controller.start().resume();
        View shown = banner.bannerView;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Rotation must resume after start and resume, not stay stopped.
        assertNotSame("rotation goes on after a restart", shown, banner.bannerView);
    }

    @Test
    public void closedBannerStaysHiddenForTheConfiguredTime() {
        TestSupport.remoteConfig("{\"banner_networks\":[\"yellow\"],\"fullscreen_multibanner_ab_v54\":true,"
                + "\"fullscreen_probability\":100,\"multibanner_max_closed_seconds\":3600}");
        MainActivity activity = startMain();
        MultiBanner banner = activity.findViewById(R.id.multi_banner);
        View close = activity.findViewById(R.id.close_banner_btn);
        TestSupport.await(banner::isAdVisible);
        assertEquals(View.VISIBLE, close.getVisibility());
        // Hiding and showing the banner again must not hide the close button.
        banner.setVisibility(View.GONE);
        banner.setVisibility(View.VISIBLE);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, close.getVisibility());

        // A fresh MainActivity reads the stored closed-at time and keeps the banner hidden while
        // it is within multibanner_max_closed_seconds.
        assertEquals(View.GONE, startMain().findViewById(R.id.multi_banner).getVisibility());
        PreferenceUtil preferences = PreferenceUtil.getInstance(activity);
        // The closed-at time is in milliseconds. Moving it back 3601 × 1000 ms puts it one second
        // past the 3600-second limit.
        preferences.setBannerClosedAt(preferences.getBannerClosedAt() - 3601 * 1000);
        assertEquals(View.VISIBLE, startMain().findViewById(R.id.multi_banner).getVisibility());
    }

    @Test
    public void remoteSwitchOffHidesTheBanner() {
        // The multibanner flag turns the banner off even though a network is listed.
        TestSupport.remoteConfig("{\"multibanner\":false,\"banner_networks\":[\"yellow\"]}");
        assertEquals(View.GONE, startMain().findViewById(R.id.multi_banner).getVisibility());
    }

    @Test
    public void switcherSkipsFailedLoadersAndWrapsOnlyAfterAFailedLastOne() {
        Context context = RuntimeEnvironment.getApplication();
        TestBannerLoader yellow = new TestBannerLoader(context, R.color.yellow);
        TestBannerLoader red = new TestBannerLoader(context, R.color.red);
        TestBannerLoader green = new TestBannerLoader(context, R.color.green);
        // This is a separate loader with the same colour as red. It fails, so it is the failing
        // last entry.
        TestBannerLoader last = new TestBannerLoader(context, R.color.red);
        red.setFailure();
        last.setFailure();
        BannerSwitcher switcher = BannerSwitcher.getInstance();
        switcher.addBanner("yellow", yellow);
        switcher.addBanner("red", red);
        switcher.addBanner("green", green);
        switcher.addBanner("last", last);
        MultiBanner view = new MultiBanner(context);

        // Binding shows the first working loader, yellow.
        switcher.bindMultiBannerView(view);
        assertSame(yellow.getBanner(), view.bannerView);
        // Red fails and is skipped, so the view goes straight to green.
        switcher.requestBannerChange(view);
        assertSame(green.getBanner(), view.bannerView);
        // The next loader after green, "last", fails. Because it is the last one, the switcher
        // wraps to yellow.
        switcher.requestBannerChange(view);
        assertSame(yellow.getBanner(), view.bannerView);

        switcher.removeBanner("last");
        // From yellow, the first change skips red to reach green. With green now last and working,
        // the second change does not wrap.
        switcher.requestBannerChange(view);
        switcher.requestBannerChange(view);
        assertSame("without repeat the last one stays", green.getBanner(), view.bannerView);
    }
}
