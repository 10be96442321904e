package com.tv.live.deutsches.fernsehen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tv.live.deutsches.fernsehen.manager.GeckoManager;

import java.lang.reflect.Field;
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

    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                backend = BackendServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("tv.router.url", backend.baseUrl());
            System.setProperty("tv.api.url", backend.baseUrl());
        }
        return backend;
    }

    /** A fresh process: the backend is up and the app's static state is cleared. */
    public static BackendServer freshStart() {
        setStatic("utilitys.PreferenceUtil", "sInstance", null);
        setStatic("utilitys.FirebaseRemoteConfigUtil", "mInstance", null);
        setStatic("ads.banner.BannerSwitcher", "sInstance", null);
        setStatic("ads.InterstitialAdLoader", "sInstance", null);
        setStatic("activities.MainActivity", "activeStation", null);
        setStatic("activities.ChannelActivity", "quitStreamTrackingIdSend", -1);
        setStatic("serverconnector.TVServerApi", "API_URL", null);
        setStatic("serverconnector.TVServerApi", "FRONTEND_URL", null);
        GeckoManager.getInstance().addGeckoRuntime(null);
        return backend();
    }

    /** Runs the main looper until the condition holds; the backend answers on OkHttp's threads. */
    public static void await(BooleanSupplier condition) {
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
        throw new AssertionError("condition not met in 10 s");
    }

    private static void setStatic(String className, String field, Object value) {
        try {
            Field f = Class.forName("com.tv.live.deutsches.fernsehen." + className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
