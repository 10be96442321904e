package com.tv.live.deutsches.fernsehen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tv.live.deutsches.fernsehen.activities.ChannelActivity;
import com.tv.live.deutsches.fernsehen.activities.MainActivity;
import com.tv.live.deutsches.fernsehen.ads.InterstitialAdLoader;
import com.tv.live.deutsches.fernsehen.ads.banner.BannerSwitcher;
import com.tv.live.deutsches.fernsehen.manager.GeckoManager;
import com.tv.live.deutsches.fernsehen.serverconnector.TVServerApi;
import com.tv.live.deutsches.fernsehen.utilitys.FirebaseRemoteConfigUtil;
import com.tv.live.deutsches.fernsehen.utilitys.PreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Shared by the tests: one backend stand-in for the whole run, which the app reaches through the
 * tv.router.url and tv.api.url settings, and the app's process-wide singletons set back to a
 * fresh start, since Robolectric keeps static fields from one test to the next.
 */
public final class TestSupport {

    private static BackendServer backend;

    private TestSupport() {
    }

    /** A fresh process: the backend is up and the app's static state is cleared. */
    public static synchronized BackendServer freshStart() {
        // Only the first call starts the backend, on a free port (0), and points both URL
        // properties at it. Later calls reuse the same server.
        if (backend == null) {
            try {
                backend = BackendServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("tv.router.url", backend.baseUrl());
            System.setProperty("tv.api.url", backend.baseUrl());
        }
        // Nulling these fields makes the next getInstance build a fresh object. A renamed field
        // throws IllegalStateException here instead of silently carrying state into the next test.
        setStatic(PreferenceUtil.class, "sInstance");
        setStatic(FirebaseRemoteConfigUtil.class, "mInstance");
        setStatic(FirebaseRemoteConfig.class, "sInstance");
        setStatic(BannerSwitcher.class, "sInstance");
        setStatic(InterstitialAdLoader.class, "sInstance");
        // Without this line, a config file set by an earlier test's remoteConfig call would still
        // be fetched.
        System.clearProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY);
        MainActivity.activeStation = null;
        TVServerApi.API_URL = null;
        TVServerApi.FRONTEND_URL = null;
        GeckoManager.getInstance().addGeckoRuntime(null);
        try {
            Field sent = ChannelActivity.class.getDeclaredField("quitStreamTrackingIdSend");
            sent.setAccessible(true);
            // Resetting this field means a quit-stream id recorded by an earlier test cannot stop
            // the first send in the next test.
            sent.set(null, -1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return backend;
    }

    /** The values that the Remote Config stand-in fetches from now on. */
    public static void remoteConfig(String json) {
        try {
            // Each call writes a new temp file, so it replaces the earlier values instead of
            // adding to them. The file is removed when the JVM exits.
            File file = File.createTempFile("remoteconfig", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
            System.setProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY, file.getPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; the backend answers on OkHttp's threads. */
    public static void await(BooleanSupplier condition) {
        // The deadline is 10 s and the loop polls every 20 ms. The looper is idled before each
        // check, so even a condition that is already true runs the pending main-thread work once.
        // That is why tests call await(() -> true).
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Throwing AssertionError makes a timeout count as a test failure, not as an error.
        throw new AssertionError("condition not met in 10 s");
    }

    /** Waits for the main screen's front end (or a notification's page) and gives its URL. */
    public static String loadedUrl(MainActivity activity) {
        WebView webview = activity.findViewById(R.id.webview);
        // The URL stays null until the backend has answered, so this waits for that answer before
        // reading it.
        await(() -> shadowOf(webview).getLastLoadedUrl() != null);
        return shadowOf(webview).getLastLoadedUrl();
    }

    private static void setStatic(Class<?> owner, String field) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
