/*
 * Tests MainActivity against the backend. A first start registers a user and loads the front end
 * with the API token, the privacy dialog stands before use, and each call on the "Android"
 * JavaScript bridge is checked for its effect: an activity start, a preference, a WebView action
 * or an analytics log line. nextStarted takes starts from the application's shadow queue and
 * checks their target class. Permission flows are driven by passing results to
 * onRequestPermissionsResult and pressing the positive button of the dialog that follows.
 */
package com.tv.live.deutsches.fernsehen.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.tv.live.deutsches.fernsehen.App;
import com.tv.live.deutsches.fernsehen.R;
import com.tv.live.deutsches.fernsehen.TestSupport;
import com.tv.live.deutsches.fernsehen.activities.link.LinkActivity;
import com.tv.live.deutsches.fernsehen.activities.password.CreatePasswordActivity;
import com.tv.live.deutsches.fernsehen.activities.password.InputPasswordActivity;
import com.tv.live.deutsches.fernsehen.models.Station;
import com.tv.live.deutsches.fernsehen.serverconnector.TVServerApi;
import com.tv.live.deutsches.fernsehen.utilitys.OrientationObserver;
import com.tv.live.deutsches.fernsehen.utilitys.PreferenceUtil;
import com.tv.live.deutsches.fernsehen.webview.android.pwa.javabridge.Javabridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import backend.BackendStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start and resume, so resume-time work such as
        // reopening activeStation has already run.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent nextStarted(Class<?> expected) {
        // If nothing was started, the intent is null and the test fails on the next line.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void clickPrivacyButton(MainActivity activity, int id) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PRIVACY_POLICY_DIALOG");
        dialog.getDialog().findViewById(id).performClick();
    }

    @Test
    public void firstStartRegistersUserAndLoadsFrontEndWithToken() {
        // On a fresh start there is no token yet, so loading the front end first needs a
        // registration with the backend.
        String url = TestSupport.loadedUrl(start());
        String token = TVServerApi.getApiToken(app);
        BackendStore.User user = backend.store().userByToken(token);
        assertNotNull(user);
        // The front end URL is the backend base URL plus "/app/", the token and fixed version
        // parameters.
        assertEquals(backend.baseUrl() + "/app/?api_token=" + token + "&v=56&vname=31.4.3", url);

        // Settings changed on the backend are applied at the next start: both flags end up in the
        // preferences, and the token stays the same.
        user.setSettings(true, true);
        TestSupport.loadedUrl(start());
        assertEquals(token, TVServerApi.getApiToken(app));
        assertTrue(PreferenceUtil.getInstance(app).getOnlyWifi());
        assertTrue(PreferenceUtil.getInstance(app).notificationMuted());
    }

    @Test
    public void privacyPolicyIsAskedUntilAccepted() {
        MainActivity declined = start();
        clickPrivacyButton(declined, R.id.decline);
        // Declining the policy closes the app.
        assertTrue(declined.isFinishing());

        // Accepting is stored, so a third start shows no privacy dialog at all.
        clickPrivacyButton(start(), R.id.accept);
        assertTrue(PreferenceUtil.getInstance(app).privacyPolicyAccepted());
        assertNull(start().getSupportFragmentManager().findFragmentByTag("PRIVACY_POLICY_DIALOG"));
    }

    @Test
    public void bridgeCallsReachTheirTargets() {
        MainActivity activity = start();
        TestSupport.loadedUrl(activity);
        // Clears the starts queued during startup, so nextStarted only sees what the bridge calls
        // start.
        shadowOf(app).clearNextStartedActivities();
        WebView webview = activity.findViewById(R.id.webview);
        Javabridge bridge = (Javabridge) shadowOf(webview).getJavascriptInterface("Android");

        bridge.startTV("{\"slug\":\"beispiel-tv\",\"url\":\"https://example.com/live\"}");
        assertEquals("beispiel-tv", ((Station) nextStarted(ChannelActivity.class).getSerializableExtra("station")).slug);

        // After an ad has been loaded, a station with show_ad set does not open at once; only the
        // next looper run after the interstitial lets ChannelActivity start.
        bridge.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        bridge.startTV("{\"slug\":\"gecko-tv\",\"url\":\"https://example.org/tv\",\"show_ad\":true}");
        assertNull("the interstitial shows first", shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gecko-tv", ((Station) nextStarted(ChannelActivity.class).getSerializableExtra("station")).slug);

        // The label reaches AddStationActivity as the "keyword" extra, next to the parsed station.
        bridge.addStation("{\"slug\":\"mein-tv\",\"label\":\"Mein TV\"}");
        Intent add = nextStarted(AddStationActivity.class);
        assertEquals("Mein TV", add.getStringExtra("keyword"));
        assertTrue(add.hasExtra("stationToAdd"));

        bridge.openUrl("https://example.com/info");
        assertEquals("https://example.com/info", nextStarted(LinkActivity.class).getStringExtra("URL"));

        bridge.deleteCache();
        assertTrue(shadowOf(webview).wasClearCacheCalled());

        bridge.logEvent("{\"name\":\"play\",\"params\":[{\"key\":\"channel\",\"value\":\"ard\"}]}");
        // The event's params list is flattened to key=value pairs in braces, and the first log
        // line for the tag is compared.
        assertEquals("logEvent: play {channel=ard}", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);

        // Each setter writes a value that the matching getter or the preferences read back.
        bridge.onlyWifi(true);
        bridge.setScreenMirroring(false);
        bridge.setBannerFullscreen(false);
        assertTrue(PreferenceUtil.getInstance(app).getOnlyWifi());
        assertFalse(bridge.screenMirroringOn());
        assertFalse(bridge.bannerFullscreenOn());
    }

    @Test
    public void savedPatternIsAskedForBeforeTheMainScreen() {
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.LIVE_shpref_password), true).commit();
        ((App) app).onCreate();
        MainActivity activity = start();
        nextStarted(InputPasswordActivity.class);
        // With a saved pattern, the main screen starts InputPasswordActivity and finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationPermissionIsAskedAndDenialLeavesTheAppOpen() {
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // On start, only POST_NOTIFICATIONS is requested.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        clickOkOfLatestDialog();
        // After a notification denial and the explanation dialog, the app stays open.
        assertFalse(activity.isFinishing());
    }

    private static void clickOkOfLatestDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper runs after the click so any work the click posts is done before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answerCameraRequest(MainActivity activity, int result, boolean[] granted) {
        // An anonymous subclass of the inner DangerousAction, created through activity.new,
        // records in granted[0] whether onPermissionGranted ran.
        activity.performDangerousAction(activity.new DangerousAction(Manifest.permission.CAMERA,
                R.string.error, R.string.error) {
            @Override
            public void onPermissionGranted() {
                granted[0] = true;
            }
        });
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void permissionResultRunsTheActionOrExplainsAndCloses() {
        // With notifications granted up front, start() requests nothing, so the camera request is
        // the last one requested.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        boolean[] granted = {false};
        answerCameraRequest(start(), PackageManager.PERMISSION_GRANTED, granted);
        assertTrue(granted[0]);

        MainActivity denied = start();
        answerCameraRequest(denied, PackageManager.PERMISSION_DENIED, new boolean[1]);
        clickOkOfLatestDialog();
        // Unlike the notification case, a denied camera permission closes the activity after the
        // dialog.
        assertTrue(denied.isFinishing());
    }

    @Test
    public void orientationChangesReachTheObserver() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AtomicReference<Boolean> landscape = new AtomicReference<>();
        // The listener receives true for landscape; it stays null until a change is reported.
        OrientationObserver.getInstance().setOrientationChangeListener(landscape::set);
        try {
            Configuration config = new Configuration(controller.get().getResources().getConfiguration());
            config.orientation = Configuration.ORIENTATION_LANDSCAPE;
            controller.configurationChange(config);
            TestSupport.await(() -> landscape.get() != null);
            assertTrue(landscape.get());
        } finally {
            // OrientationObserver is not reset by freshStart, so the listener is removed here.
            OrientationObserver.getInstance().setOrientationChangeListener(null);
        }
    }

    @Test
    public void activeStationIsReopenedOnResume() {
        // freshStart sets this static field to null; here it is set before start so that resume
        // opens the station again.
        MainActivity.activeStation = new Station("Beispiel TV", "beispiel-tv", "https://example.com/live", false);
        start();
        assertEquals("beispiel-tv", ((Station) nextStarted(ChannelActivity.class).getSerializableExtra("station")).slug);
    }

    @Test
    public void optionsMenuOpensPatternLock() {
        shadowOf(start()).clickMenuItem(R.id.action_password);
        nextStarted(CreatePasswordActivity.class);
    }

    @Test
    public void debugDialogChecksCastAndCopiesToken() {
        MainActivity activity = start();
        TestSupport.loadedUrl(activity);
        shadowOf(activity).clickMenuItem(R.id.action_debug);
        // The debug dialog fragment only appears after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DEBUG_DIALOG")).getDialog();
        dialog.findViewById(R.id.check_chromecast).performClick();
        // Without a cast session, the check only reports this in a toast.
        assertEquals("cast session == null", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.copy_api_token).performClick();
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(TVServerApi.getApiToken(app), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void unreachableBackendStillLoadsTheDefaultFrontEnd() {
        // Router and API both point to port 1 on loopback. finally restores only the router
        // property; API_URL is cleared by the next freshStart.
        System.setProperty("tv.router.url", "http://127.0.0.1:1");
        TVServerApi.API_URL = "http://127.0.0.1:1";
        try {
            String url = TestSupport.loadedUrl(start());
            // When the backend cannot be reached, the default PWA URL followed by a query is
            // loaded instead.
            assertTrue(url, url.startsWith(TVServerApi.getDefaultPwaUrl() + "/?"));
        } finally {
            System.setProperty("tv.router.url", backend.baseUrl());
        }
    }
}
