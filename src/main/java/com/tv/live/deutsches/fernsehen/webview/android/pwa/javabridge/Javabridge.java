/*
 * Connects page JavaScript to the app: each @JavascriptInterface method takes strings or booleans
 * from the page, parses JSON with Gson where needed, and either acts directly (toasts, analytics,
 * opening links, preference flags) or hands typed objects to the JavaBridgeListener supplied by
 * the host. Malformed JSON in logEvent, startTV and addStation is dropped without any report.
 * startTV runs changeStation before the listener sees the station, so per-station player settings
 * are already filled in. Flag getters and setters go through the PreferenceUtil singleton, so
 * values set from the page persist across launches.
 */
package com.tv.live.deutsches.fernsehen.webview.android.pwa.javabridge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.safedk.android.utils.Logger;
import com.tv.live.deutsches.fernsehen.activities.link.LinkActivity;
import com.tv.live.deutsches.fernsehen.models.Event;
import com.tv.live.deutsches.fernsehen.models.Station;
import com.tv.live.deutsches.fernsehen.models.StationToAdd;
import com.tv.live.deutsches.fernsehen.models.VideoPlayer;
import com.tv.live.deutsches.fernsehen.utilitys.BaseUtility;
import com.tv.live.deutsches.fernsehen.utilitys.PreferenceUtil;

public class Javabridge {

    private static final String TAG = "Javabridge";

    private final Context context;
    private final JavaBridgeListener javaBridgeListener;
    private final Gson gson = new Gson();

    public Javabridge(final Context context, final JavaBridgeListener javaBridgeListener) {
        this.context = context;
        this.javaBridgeListener = javaBridgeListener;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void logEvent(String json) {

        Event event;
        try {
            // Any parse error drops the event without logging.
            event = gson.fromJson(json, Event.class);
        } catch (Exception e) {
            return;
        }
        // Gson returns null for an empty or "null" input, so that case stops here too.
        if (event == null || event.name == null) {
            return;
        }

        Bundle bundle = new Bundle();
        if (event.params != null) {
            // Each parameter becomes a string entry, so a repeated key keeps only its last value;
            // with no params the event is logged with an empty bundle.
            for (Event.Parameter param : event.params) {
                bundle.putString(param.key, param.value);
            }
        }
        // A null context skips logging instead of failing.
        if (context != null) FirebaseAnalytics.getInstance(context).logEvent(event.name, bundle);
    }

    @JavascriptInterface
    public void startTV(String json) {

        Station station;
        try {
            station = gson.fromJson(json, Station.class);
            // A null result and a parse error both return without notifying the listener.
            if (station == null) return;
        } catch (Exception e) {
            return;
        }

        // Both a null and an empty URL stop the station from starting.
        if (station.url == null || station.url.equals("")) {
            return;
        }

        // Must run before the listener call so the listener receives the station with its video
        // player settings already applied.
        changeStation(station);

        try {
            javaBridgeListener.startTV(station);
        } catch (Exception e) {
            Log.e(TAG, "startTV: ", e);
        }
    }

    @JavascriptInterface
    public void addStation(String station) {

        // Null or empty strings are ignored without parsing.
        if (!TextUtils.isEmpty(station)) {

            StationToAdd stationToAdd;

            try {

                stationToAdd = this.gson.fromJson(station, StationToAdd.class);
            } catch (Exception ex) {
                return;
            }
            // The parsed object is passed on as is, with no field checks.
            javaBridgeListener.addStation(stationToAdd);
        }
    }

    @JavascriptInterface
    public boolean bannerFullscreenOn() {
        // Reads the persisted flag, which is true when never set.
        return PreferenceUtil.getInstance(context).bannerFullscreenOn();
    }

    @JavascriptInterface
    public void setBannerFullscreen(boolean bannerFullscreenOn) {
        PreferenceUtil.getInstance(context).setBannerFullscreenOn(bannerFullscreenOn);
    }

    @JavascriptInterface
    public void openPlayStore(String url) {
        BaseUtility.openPlayStore(context, url);
    }

    @JavascriptInterface
    public void openUrl(String url) {
        // With no browser given, the link opens in the in-app LinkActivity.
        openUrl(url, "android");
    }

    @JavascriptInterface
    public void openUrl(String url, String browser) {

        // A browser value other than "android" or "chrome" opens nothing.
        if (browser.equals("android")) {
            Intent i = new Intent(context, LinkActivity.class);
            // The address travels under the extra key "URL".
            i.putExtra("URL", url);
            startActivityChecked(context, i);
            return;
        }

        if (browser.equals("chrome")) {
            // Plain Custom Tab with default styling, unlike the black, title-less one in
            // openChromeCustomTab.
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            launchUrlChecked(customTabsIntent, context, Uri.parse(url));
            return;
        }
    }

    @JavascriptInterface
    public void openChromeCustomTab(String url) {

        // Any exception while building or launching the tab is reported to Crashlytics, and the
        // same URL is then opened through openUrl, which means LinkActivity.
        try {
            //Chrome Custom Tab

            int colorInt = Color.parseColor("#000000");
            CustomTabColorSchemeParams colorSchemeParams = new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(colorInt).build();

            // Sharing is turned off and the page title is hidden in the toolbar.
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .setDefaultColorSchemeParams(colorSchemeParams)
                    .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                    .setShowTitle(false)
                    .build();

            launchUrlChecked(customTabsIntent, context, Uri.parse(url));

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            openUrl(url);
        }
    }

    @JavascriptInterface
    public void setScreenMirroring(boolean screenMirroring) {
        // Persisted through PreferenceUtil, so the choice survives restarts; screenMirroringOn
        // reads it back with a default of true.
        PreferenceUtil.getInstance(context).setScreenMirroring(screenMirroring);
    }

    @JavascriptInterface
    public boolean screenMirroringOn() {
        return PreferenceUtil.getInstance(context).screenMirroringOn();
    }

    @JavascriptInterface
    public void onlyWifi(boolean onlyWifi) {
        // Only a setter is exposed here; the stored flag is read with PreferenceUtil.getOnlyWifi.
        PreferenceUtil.getInstance(context).setOnlyWifi(onlyWifi);
    }

    @JavascriptInterface
    public void loadAd() {
        javaBridgeListener.loadAd();
    }

    @JavascriptInterface
    public void deleteCache() {
        javaBridgeListener.deleteCache();
    }

    @JavascriptInterface
    public void closeApp() {
        // Ends the whole process immediately, not just the current Activity.
        System.exit(0);
    }

    @JavascriptInterface
    public void openPurchase(String id) {
        javaBridgeListener.openPurchase(id);
    }

    @JavascriptInterface
    public void getProductInfo(String id) {
        javaBridgeListener.getProductInfo(id);
    }

    /**
     * Changes the given station in place: makes sure a VideoPlayer exists, turns on
     * autoStartFullscreen, then, by slug, sets the CSS selector of the player element and/or
     * JavaScript snippets for play and pause. A slug with no matching case keeps the values it had
     * from the JSON, apart from autoStartFullscreen.
     */
    public void changeStation(Station station) {

        if (station.videoPlayer == null) {
            station.videoPlayer = new VideoPlayer();
        }
        // Forced on for every station, overriding any value from the JSON; only the tele-5 case
        // turns it off again below.
        station.videoPlayer.autoStartFullscreen = true;

        // per-station player element and play/pause scripts
        switch (station.slug) {

            case "anixe-hd-serie":
                station.videoPlayer.querySelector = "#livevideo";
                break;
            case "tide-tv":
                station.videoPlayer.querySelector = ".videoiframe";
                break;
            case "sport1":
                station.videoPlayer.querySelector = ".jwplayer";
                break;
            case "tele-5":
                station.videoPlayer.querySelector = "body";
                // For tele-5 the whole body is the player element, and playback starts by clicking
                // a play icon rather than in full screen.
                station.videoPlayer.jsPlay = "document.querySelector('.play-icon').click()";
                station.videoPlayer.autoStartFullscreen = false;
                break;
            case "hamburg-1":
                station.videoPlayer.querySelector = "#player";
                break;
            case "tagesschau24":
                station.videoPlayer.querySelector = ".ardplayer";
                break;
            case "mnchen-tv":
                station.videoPlayer.querySelector = ".cmms-media-wrapper";
                break;
            case "euronews":
                station.videoPlayer.querySelector = ".c-video-player";
                break;
            case "servus-tv":
                station.videoPlayer.querySelector = ".rbmh-video-player";
                break;
            case "hr":
                station.videoPlayer.querySelector = ".ardplayer";
                break;
            case "qvc":
                station.videoPlayer.querySelector = ".video-js";
                break;
            case "wdr":
                // The same control toggles playback, so play and pause click the same element.
                station.videoPlayer.jsPlay = "document.querySelector('#playCtrl').click()";
                station.videoPlayer.jsPause = "document.querySelector('#playCtrl').click()";
                break;
            case "zdf":
            // zdf falls through to this case, so both stations drive the page's first video
            // element directly.
            case "das-erste":
                station.videoPlayer.jsPlay = "document.querySelector('video').play()";
                station.videoPlayer.jsPause = "document.querySelector('video').pause()";
                break;
            case "3sat":
                station.videoPlayer.querySelector = ".b-zdfplayer";
                break;
            case "health-tv":
                station.videoPlayer.querySelector = ".video-js";
                break;
            case "hse24":
                station.videoPlayer.querySelector = ".video-js";
                break;
            case "sr-fernsehen":
                station.videoPlayer.querySelector = "#player1";
                break;
            case "tvberlin":
                station.videoPlayer.querySelector = ".videoJSWrapper";
                break;
            case "sonnenklartv":
                station.videoPlayer.querySelector = "#live-stream";
                break;
            case "swr-rheinland-pfalz":
                station.videoPlayer.querySelector = ".ardplayer";
                break;
            case "welt-der-wunder":
                station.videoPlayer.querySelector = ".video-js";
                break;
            default:
                break;
        }
    }

    /**
     * Logs a fixed trace line, then starts the activity; a null intent is skipped.
     */
    public static void startActivityChecked(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Logs a fixed trace line, then opens the URI in the Custom Tab; a null URI is skipped.
     */
    public static void launchUrlChecked(CustomTabsIntent customTabsIntent, Context context, Uri uri) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/browser/customtabs/CustomTabsIntent;->launchUrl(Landroid/content/Context;Landroid/net/Uri;)V");
        if (uri == null) {
            return;
        }
        customTabsIntent.launchUrl(context, uri);
    }

    /**
     * Implemented by the host; the bridge calls these methods on whatever thread delivered the
     * JavaScript call, which need not be the main thread.
     */
    public interface JavaBridgeListener {
        void addStation(StationToAdd stationToAdd);

        void deleteCache();

        void getProductInfo(String id);

        void loadAd();

        void openPurchase(String id);

        void startTV(Station station);
    }

}
