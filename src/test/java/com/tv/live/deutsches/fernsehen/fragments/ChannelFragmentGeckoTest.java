/*
 * Tests ChannelFragmentGecko as ChannelActivity hosts it after BaseUtility.openChannel. It uses
 * the backend store's "gecko-tv" station, which carries extension settings, and a custom station
 * built in the test. The tests check the GeckoSession and runtime settings, cleared site data and
 * installed web extensions. They also check the messages that pass in both directions over the
 * extension ports, including how those messages and fullscreen events show or hide the fullscreen
 * button.
 */
package com.tv.live.deutsches.fernsehen.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.tv.live.deutsches.fernsehen.R;
import com.tv.live.deutsches.fernsehen.TestSupport;
import com.tv.live.deutsches.fernsehen.activities.ChannelActivity;
import com.tv.live.deutsches.fernsehen.manager.GeckoManager;
import com.tv.live.deutsches.fernsehen.models.Station;
import com.tv.live.deutsches.fernsehen.utilitys.BaseUtility;
import com.tv.live.deutsches.fernsehen.webview.gecko.channel.extensions.ElementActionsExtension;
import com.tv.live.deutsches.fernsehen.webview.gecko.channel.extensions.FullscreenExtension;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.geckoview.ContentBlocking;
import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.WebExtension;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.stream.Collectors;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelFragmentGeckoTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestSupport.freshStart();
    }

    private static ChannelFragmentGecko open(Station station) {
        // openChannel only starts ChannelActivity by intent. The activity is then built from that
        // intent so the station it carries reaches the fragment.
        BaseUtility.openChannel(RuntimeEnvironment.getApplication(), station);
        ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        return (ChannelFragmentGecko) activity.getSupportFragmentManager().findFragmentById(R.id.channel_fragment);
    }

    @Test
    public void geckoStationPlaysInGeckoViewWithItsExtensions() throws Exception {
        // The station is taken from the backend's JSON and mapped with Gson, so it carries the
        // same extension settings the app would get.
        Station station = new Gson().fromJson(backend.store().stations().stream()
                .filter(s -> s.get("slug").getAsString().equals("gecko-tv")).findFirst().get(), Station.class);
        ChannelFragmentGecko fragment = open(station);
        GeckoSession session = fragment.getGeckoSession();
        GeckoRuntime runtime = GeckoManager.getInstance().getGeckoRuntime();
        WebExtension.SessionController extensions = session.getWebExtensionController();
        // The ports connect asynchronously. Reading them earlier could find no port and no
        // messages.
        TestSupport.await(() -> extensions.getPort(FullscreenExtension.NAME) != null);

        assertTrue(session.isOpen());
        assertEquals(ContentBlocking.CookieBehavior.ACCEPT_ALL, runtime.getSettings().getContentBlocking().getCookieBehavior());
        assertEquals(station.url, session.getCurrentUri());
        assertEquals(fragment.getString(R.string.LIVE_default_useragent), session.getSettings().getUserAgentOverride());
        // Site data for the gecko station is cleared for example.org. The custom-station test
        // checks that its own domain is not cleared.
        assertTrue(runtime.getStorageController().getClearedHosts().contains("example.org"));
        assertTrue(runtime.getWebExtensionController().getInstalled().stream().map(e -> e.id).collect(Collectors.toList())
                .containsAll(Arrays.asList("fullscreen@tv.live.deutsches.fernsehen", "elementactions@tv.live.deutsches.fernsehen")));
        // When loading has finished the progress bar is hidden. Starting a page shows it again.
        assertEquals(View.GONE, fragment.getProgressBar().getVisibility());
        assertEquals(View.VISIBLE, fragment.getWebview().getVisibility());
        session.getProgressDelegate().onPageStart(session, station.url);
        assertEquals(View.VISIBLE, fragment.getProgressBar().getVisibility());

        WebExtension.Port fullscreen = extensions.getPort(FullscreenExtension.NAME);
        // The first message sent on the fullscreen port is the station's settings.
        assertEquals("{\"type\":\"settings\",\"querySelector\":\"#player\",\"playerDependencyQs\":\".player-wrapper\","
                + "\"autoStartFullscreen\":true,\"jsPlay\":\"document.querySelector('video').play()\","
                + "\"jsPause\":\"document.querySelector('video').pause()\"}", fullscreen.getSentMessages().get(0).toString());
        // The whole list of sent messages is compared, so the element-actions port must have
        // received exactly this one message.
        assertEquals("[{\"type\":\"elementActions\",\"actions\":[{\"querySelector\":\".cookie-banner\",\"action\":\"remove\"},"
                + "{\"querySelector\":\".play-button\",\"action\":\"click\",\"indices\":[0]}]}]",
                extensions.getPort(ElementActionsExtension.NAME).getSentMessages().toString());

        View button = fragment.requireActivity().findViewById(R.id.fullscreen_button);
        // A message that is not JSON is ignored and leaves the button hidden.
        fullscreen.deliverFromContentScript("not json");
        assertEquals(View.GONE, button.getVisibility());
        fullscreen.deliverFromContentScript(new JSONObject("{\"type\":\"fullscreenAvailable\",\"value\":true}"));
        assertEquals(View.VISIBLE, button.getVisibility());

        // Entering fullscreen is forwarded as the second message on the port and hides the button.
        session.getContentDelegate().onFullScreen(session, true);
        assertEquals("{\"type\":\"fullscreen\",\"active\":true}", fullscreen.getSentMessages().get(1).toString());
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void customStationUsesOwnUserAgentWithoutCookieClearingOrExtensions() {
        Station station = new Station("Mine", "mine", "https://www.mine.example.net/live", true);
        station.gecko = true;
        station.userAgent = "MineAgent/1.0";
        ChannelFragmentGecko fragment = open(station);
        GeckoSession session = fragment.getGeckoSession();
        // The looper is idled before checking that no ports exist, so a null port means none was
        // set up and not that it simply had not connected yet.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(station.url, session.getCurrentUri());
        assertEquals("MineAgent/1.0", session.getSettings().getUserAgentOverride());
        assertFalse(GeckoManager.getInstance().getGeckoRuntime().getStorageController().getClearedHosts().contains("example.net"));
        assertNull(session.getWebExtensionController().getPort(FullscreenExtension.NAME));
        assertNull(session.getWebExtensionController().getPort(ElementActionsExtension.NAME));
        assertEquals(View.VISIBLE, fragment.getWebview().getVisibility());
    }
}
