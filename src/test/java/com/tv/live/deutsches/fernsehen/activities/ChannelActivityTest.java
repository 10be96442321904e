/*
 * Drives ChannelActivity through the same route the app uses: BaseUtility.openChannel queues an
 * intent, open() sends it through a Parcel and builds the activity, and the channel fragment's
 * WebView is then inspected through Robolectric shadows. Stations are looked up by slug in the
 * backend's station list, so URL, user agent, script and stream URL match what the backend serves.
 * Network state is faked on the ConnectivityManager shadow, with Wi-Fi as the default. Tests that
 * need an API token first register a user and wait until TVServerApi holds both the URL and the
 * token.
 */
package com.tv.live.deutsches.fernsehen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tv.live.deutsches.fernsehen.R;
import com.tv.live.deutsches.fernsehen.TestSupport;
import com.tv.live.deutsches.fernsehen.activities.link.LinkActivity;
import com.tv.live.deutsches.fernsehen.chromecast.ExpandedControlsActivity;
import com.tv.live.deutsches.fernsehen.fragments.ChannelFragmentAndroid;
import com.tv.live.deutsches.fernsehen.models.Station;
import com.tv.live.deutsches.fernsehen.notifications.FirebaseNotificationsService;
import com.tv.live.deutsches.fernsehen.serverconnector.TVServerApi;
import com.tv.live.deutsches.fernsehen.utilitys.BaseUtility;
import com.tv.live.deutsches.fernsehen.utilitys.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import backend.BackendStore;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {

    private BackendServer backend;
    private Application app;
    /**
     * Kept so that tests can switch between Wi-Fi, mobile data and no network at all.
     */
    private ConnectivityManager connectivity;

    @Before
    public void setUp() {
        backend = TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is the starting state; tests that need mobile data or offline replace it after
        // setUp.
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    public void pageLoadsWithStationUserAgentScriptZoomAndFontSize() {
        // Written to the preference file named after app_name before the activity opens. A font
        // size of 3 must come out as a text zoom of 150, while the next test, with nothing stored,
        // expects 100.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.LIVE_shpref_zoom), true)
                .putInt(app.getString(R.string.LIVE_shpref_fontsize), 3).commit();
        Station station = station("beispiel-tv");
        WebView webview = webview(open(station).get());
        WebSettings settings = webview.getSettings();
        // Without a network problem, the station URL itself is the first page loaded.
        assertEquals(station.url, shadowOf(webview).getLastLoadedUrl());
        assertEquals(station.userAgent, settings.getUserAgentString());
        assertTrue(settings.getBuiltInZoomControls());
        assertEquals(150, settings.getTextZoom());
        assertNotNull(shadowOf(webview).getJavascriptInterface("Android"));
        // No real page finishes loading under Robolectric, so onPageFinished is called by hand.
        // The activity reacts by loading the station script, wrapped in an immediately invoked
        // function, as a javascript: URL.
        shadowOf(webview).getWebViewClient().onPageFinished(webview, shadowOf(webview).getLastLoadedUrl());
        assertEquals("javascript:(function() { " + station.js + "})()", shadowOf(webview).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webview.getVisibility());
    }

    @Test
    public void stationWithoutScriptGetsDefaultScriptAndFontSize() throws Exception {
        WebView webview = webview(open(station("cast-tv")).get());
        assertFalse(webview.getSettings().getBuiltInZoomControls());
        assertEquals(100, webview.getSettings().getTextZoom());
        shadowOf(webview).getWebViewClient().onPageFinished(webview, shadowOf(webview).getLastLoadedUrl());
        // Read from the source tree by a relative path, so this test depends on the working
        // directory being the module directory.
        String script = new String(Files.readAllBytes(new File("src/main/assets/js/default.js").toPath()), "UTF-8");
        assertEquals("javascript:(function() { " + script + "})()", shadowOf(webview).getLastLoadedUrl());
    }

    @Test
    public void offlineShowsNoInternetPageAndLoadsStationWhenNetworkIsBack() {
        // A null active network counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Station station = station("beispiel-tv");
        WebView webview = webview(open(station).get());
        assertEquals(app.getString(R.string.LIVE_file_no_internet), shadowOf(webview).getLastLoadedUrl());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // await with a condition that is always true runs the main looper once, which delivers the
        // broadcast. Because the network is still down, the no-internet page stays.
        TestSupport.await(() -> true);
        assertEquals(app.getString(R.string.LIVE_file_no_internet), shadowOf(webview).getLastLoadedUrl());
        setNetwork(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Once a connection is present, the next connectivity broadcast makes the activity load
        // the station URL in place of the no-internet page.
        TestSupport.await(() -> station.url.equals(shadowOf(webview).getLastLoadedUrl()));
    }

    @Test
    public void fullscreenAndPipButtonsFollowNativeFullscreen() {
        // Without this system feature, the picture-in-picture buttons could not be expected to
        // show.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        ChannelActivity activity = open(station("cast-tv")).get();
        WebView webview = webview(activity);
        WebChromeClient chrome = shadowOf(webview).getWebChromeClient();
        // Records which custom-view callbacks were called: index 0 belongs to the first view,
        // index 1 to the second.
        boolean[] hidden = new boolean[2];
        View video = new View(activity);
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        // A second custom view offered while one is already showing is refused at once through its
        // own callback, and the first view stays attached.
        chrome.onShowCustomView(new View(activity), () -> hidden[1] = true);
        TestSupport.await(() -> true);
        assertTrue(hidden[1]);
        // While a custom view fills the screen, the button bar is hidden and only the floating PiP
        // button shows.
        assertEquals(View.GONE, activity.findViewById(R.id.fullscreen_buttons).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pip_floating_btn).getVisibility());
        assertNotNull(video.getParent());
        // Hiding the custom view calls the first callback, detaches the view and brings back the
        // fullscreen and PiP buttons.
        chrome.onHideCustomView();
        TestSupport.await(() -> true);
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fullscreen_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pip_button).getVisibility());
        shadowOf(webview).getWebViewClient().onPageFinished(webview, shadowOf(webview).getLastLoadedUrl());
        // Loading a blank page overwrites the last loaded URL, so the assertion below can only
        // pass if the fullscreen click itself loads the script.
        webview.loadUrl("about:blank");
        activity.findViewById(R.id.fullscreen_button).performClick();
        // Only the start of the default script is compared, so changes to the rest of the script
        // do not affect this test.
        assertTrue(shadowOf(webview).getLastLoadedUrl().startsWith("javascript:(function() { /* Default channel script"));
    }

    @Test
    public void menuReloadsDeletesCookiesAndOpensStationInBrowser() {
        Station station = station("beispiel-tv");
        ChannelActivity activity = open(station).get();
        WebView webview = webview(activity);
        CookieManager.getInstance().setCookie(station.url, "session=abc");
        shadowOf(activity).clickMenuItem(R.id.reload);
        // Exactly one reload is counted, so the menu item reloads the WebView rather than loading
        // the URL again.
        assertEquals(1, shadowOf(webview).getReloadInvocations());
        shadowOf(activity).clickMenuItem(R.id.delete_cookies);
        // After delete_cookies the stored cookie value for the station URL is gone.
        assertFalse(CookieManager.getInstance().getCookie(station.url).contains("abc"));
        shadowOf(activity).clickMenuItem(R.id.open_in_browser);
        // Open in browser starts an ACTION_VIEW intent whose data is the station URL.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(station.url, browser.getDataString());
    }

    @Test
    public void menuReportsChannelDownWithTokenAndSuggestsChannel() {
        // The channel-down link carries the API token, so a registered user is needed first.
        String token = registerUser();
        Station station = station("beispiel-tv");
        ChannelActivity activity = open(station).get();
        shadowOf(activity).clickMenuItem(R.id.open_in_browser_channel_down);
        // Both report items open LinkActivity; linkPageUrl builds it and reads the URL its WebView
        // loaded.
        String url = linkPageUrl(shadowOf(activity).getNextStartedActivity());
        // Expected form: the channel-down resource URL, then the slug, then "/?" and a query that
        // includes api_token.
        assertTrue(url, url.startsWith(app.getString(R.string.LIVE_open_in_browser_channel_down_url) + station.slug + "/?"));
        assertTrue(url, url.contains("api_token=" + token));
        shadowOf(activity).clickMenuItem(R.id.open_in_browser_channel_suggest);
        assertEquals(app.getString(R.string.LIVE_open_in_browser_channel_suggest_url),
                linkPageUrl(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void screenMirroringReplacesCastButtonAndShowsAdWithoutMirroringApps() throws Exception {
        // Written before the activity opens, so the Remote Config read during startup already sees
        // the flag.
        TestSupport.remoteConfig("{\"screenmirroring_ad\": true}");
        ChannelActivity activity = open(station("cast-tv")).get();
        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.action_screen_mirroring).isVisible());
        // With screen mirroring on, the mirroring item takes the place of the cast button.
        assertFalse(menu.findItem(R.id.media_route_menu_item).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_screen_mirroring);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The mirroring item shows a dialog whose message ends in "(AD)".
        assertTrue(((TextView) ad.findViewById(android.R.id.message)).getText().toString().endsWith("(AD)"));

        // Turning screen mirroring off in the preferences brings back the cast button; menu() is
        // called again so the change is visible.
        PreferenceUtil.getInstance(app).setScreenMirroring(false);
        menu = menu(activity);
        assertFalse(menu.findItem(R.id.action_screen_mirroring).isVisible());
        assertTrue(menu.findItem(R.id.media_route_menu_item).isVisible());
    }

    @Test
    public void deletingCustomStationReturnsToMainScreenOrToastsError() {
        // The live user record from the store; since the test keeps this reference, the removal
        // checked below is visible on it.
        BackendStore.User user = backend.store().userByToken(registerUser());
        Station station = new Station("Mein Sender", "mein-sender", "https://example.net/live", true);
        boolean[] added = new boolean[1];
        // The custom station is created on the backend with a POST, and the test waits for success
        // before opening it.
        TVServerApi.customStation(app, station, TVServerApi.Method.POST, new TVServerApi.OnServerResponseListener() {
            public void success(okhttp3.Response response) {
                added[0] = true;
            }

            public void failure(okhttp3.Response response, Exception e) {
            }
        });
        TestSupport.await(() -> added[0]);
        ChannelActivity activity = open(station).get();
        Menu menu = menu(activity);
        // For a custom station the menu offers delete and hides the channel-down report.
        assertTrue(menu.findItem(R.id.delete_url).isVisible());
        assertFalse(menu.findItem(R.id.open_in_browser_channel_down).isVisible());
        shadowOf(activity).clickMenuItem(R.id.delete_url);
        // Deletion is answered asynchronously; on success the activity finishes and starts
        // MainActivity.
        TestSupport.await(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(user.getCustomStations().containsKey(station.slug));

        // Deleting a slug the store no longer holds ends in the error toast, and the activity
        // stays open.
        ChannelActivity again = open(station).get();
        shadowOf(again).clickMenuItem(R.id.delete_url);
        TestSupport.await(() -> app.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void leavingSendsQuitStreamOncePerStation() {
        BackendStore.User user = backend.store().userByToken(registerUser());
        // Two visits to beispiel-tv and one to cast-tv; only two quit-stream ids end up recorded,
        // so the repeated leave of the same station sends nothing.
        open(station("beispiel-tv")).pause().stop();
        open(station("beispiel-tv")).pause().stop();
        open(station("cast-tv")).pause().stop();
        // The requests are asynchronous, so the test waits for the last expected id before
        // comparing the whole list in order.
        TestSupport.await(() -> user.getQuitStreamIds().contains("103"));
        assertEquals(Arrays.asList("101", "103"), user.getQuitStreamIds());
    }

    @Test
    public void wifiOnlyOnMobileDataAsksAndOkKeepsPlaying() {
        PreferenceUtil.getInstance(app).setOnlyWifi(true);
        // Only-Wi-Fi together with mobile data is what brings up the MOBILE_NETWORK_DIALOG.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        ChannelActivity activity = open(station("beispiel-tv")).get();
        DialogFragment dialog = awaitMobileDialog(activity);
        dialog.getDialog().findViewById(R.id.ok_button).performClick();
        // Runs the looper for 1.5 s of real time so that any pending countdown would have fired.
        // After that, the dialog must be gone, with no finish and no started activity.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.await(() -> System.currentTimeMillis() > end);
        assertNull(dialog.getDialog());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wifiOnlyOnMobileDataCancelOrCountdownGoesToMainScreen() {
        PreferenceUtil.getInstance(app).setOnlyWifi(true);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        ChannelActivity cancelled = open(station("beispiel-tv")).get();
        // Both activities show the dialog: the first is cancelled and the second is left to count
        // down.
        ChannelActivity waiting = open(station("cast-tv")).get();
        awaitMobileDialog(cancelled).getDialog().findViewById(R.id.cancel_button).performClick();
        TestSupport.await(cancelled::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Dialog dialog = awaitMobileDialog(waiting).getDialog();
        // Pressing back is ignored, so the dialog can only close through its buttons or the
        // countdown.
        dialog.onBackPressed();
        assertTrue("back leaves it showing", dialog.isShowing());
        TextView text = dialog.findViewById(R.id.text);
        // The countdown text is formatted from closes_in_x_seconds. When it reads 2, the activity
        // must not have finished yet.
        TestSupport.await(() -> text.getText().toString().equals(app.getString(R.string.closes_in_x_seconds, 2)));
        assertFalse(waiting.isFinishing());
        TestSupport.await(waiting::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The countdown starts MainActivity exactly once; a second queued start would fail this
        // check.
        assertNull("close started the main screen only once", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void leavingWhileTheMobileDataCountdownRunsEndsItQuietly() {
        PreferenceUtil.getInstance(app).setOnlyWifi(true);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        ActivityController<ChannelActivity> controller = open(station("beispiel-tv"));
        awaitMobileDialog(controller.get());
        // Collects exceptions from any thread that dies in the 2 s after the activity is destroyed
        // while the countdown is still running.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            controller.pause().stop().destroy();
            long end = System.currentTimeMillis() + 2000;
            TestSupport.await(() -> System.currentTimeMillis() > end);
        } finally {
            // The previous handler is put back in finally so that later tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void castIntroductoryOverlayShowsOnce() {
        ChannelActivity activity = open(station("cast-tv")).get();
        ArrayList<View> overlays = new ArrayList<>();
        // Exactly one view in the decor view carries the text introducing_cast.
        activity.getWindow().getDecorView().findViewsWithText(overlays, "introducing_cast", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, overlays.size());
    }

    @Test
    public void castButtonPlaysStationOnReceiverWithExpandedControls() {
        Station station = station("cast-tv");
        ChannelActivity activity = open(station).get();
        // Triggering the media-route item starts a cast session; the activity finishes and opens
        // ExpandedControlsActivity.
        menu(activity).performIdentifierAction(R.id.media_route_menu_item, 0);
        TestSupport.await(activity::isFinishing);
        CastSession session = CastContext.getSharedInstance(app).getSessionManager().getCurrentCastSession();
        // The receiver is given the station's stream URL, not the page URL.
        assertEquals(station.streamUrl, session.getRemoteMediaClient().getMediaInfo().getContentId());
        Intent controls = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpandedControlsActivity.class.getName(), controls.getComponent().getClassName());
        ExpandedControlsActivity expanded = Robolectric.buildActivity(ExpandedControlsActivity.class, controls).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) expanded.findViewById(android.R.id.content)).getChildAt(0);
        // The expanded controls show the station title as the first child of their root view.
        assertEquals(station.title, ((TextView) root.getChildAt(0)).getText().toString());
    }

    private Station station(String slug) {
        // Looks the slug up in the backend's station list and throws IllegalArgumentException if
        // the slug is unknown.
        for (JsonObject json : backend.store().stations()) {
            if (json.get("slug").getAsString().equals(slug)) {
                return new Gson().fromJson(json, Station.class);
            }
        }
        throw new IllegalArgumentException(slug);
    }

    private ActivityController<ChannelActivity> open(Station station) {
        // openChannel builds the intent and queues the start on the application.
        BaseUtility.openChannel(app, station);
        // Parcelled, as the intent is on its way through the system.
        Parcel parcel = Parcel.obtain();
        shadowOf(app).getNextStartedActivity().writeToParcel(parcel, 0);
        // The parcel is rewound before reading; the activity therefore gets an unparcelled copy of
        // the station, not the test's object.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        ActivityController<ChannelActivity> controller = Robolectric.buildActivity(ChannelActivity.class, intent).setup();
        // Runs the main looper once so work posted during startup has finished before the test
        // inspects the activity.
        TestSupport.await(() -> true);
        return controller;
    }

    private static WebView webview(ChannelActivity activity) {
        // The WebView belongs to the fragment in channel_fragment, not to the activity layout.
        return ((ChannelFragmentAndroid) activity.getSupportFragmentManager().findFragmentById(R.id.channel_fragment)).getWebview();
    }

    private static Menu menu(ChannelActivity activity) {
        // A new MenuBuilder is inflated and prepared on every call, so item visibility reflects
        // the preferences at that moment.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private String registerUser() {
        // Passing a null token is enough to start registration here; the wait covers both the API
        // URL and the stored token.
        FirebaseNotificationsService.setCurrentFMSToken(app, null);
        TestSupport.await(() -> TVServerApi.API_URL != null && TVServerApi.getApiToken(app) != null);
        return TVServerApi.getApiToken(app);
    }

    private String linkPageUrl(Intent intent) {
        assertEquals(LinkActivity.class.getName(), intent.getComponent().getClassName());
        LinkActivity link = Robolectric.buildActivity(LinkActivity.class, intent).setup().get();
        // The link page's WebView is the first child of the content view.
        WebView page = (WebView) ((ViewGroup) link.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(page).getLastLoadedUrl();
    }

    private void setNetwork(int type) {
        // A connected network of the given type, such as TYPE_WIFI or TYPE_MOBILE.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static DialogFragment awaitMobileDialog(ChannelActivity activity) {
        // The dialog fragment is added asynchronously, so the test waits until its tag can be
        // found.
        TestSupport.await(() -> activity.getSupportFragmentManager().findFragmentByTag("MOBILE_NETWORK_DIALOG") != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MOBILE_NETWORK_DIALOG");
    }
}
