/*
 * Keeps one process-wide wrapper around the app's default SharedPreferences and exposes typed
 * getters and setters for a few flags and one timestamp. Each setter opens a fresh editor and
 * commits with apply(), so the new value is readable at once and reaches disk in the background.
 * When a key was never written, getters return a default: false for Wi-Fi only, muted
 * notifications and privacy acceptance, true for full-screen banner and screen mirroring, and 0
 * for the banner close time. A separate static number is held only in memory, is -1 until
 * generated, and is never persisted.
 */
package com.tv.live.deutsches.fernsehen.utilitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Random;

public class PreferenceUtil {

    private static final String TAG = "PreferenceUtil";

    private static final String ONLY_WIFI = "only_wifi";
    private static final String BANNER_FULLSCREEN_ON = "banner_fullscreen_on";
    private static final String BANNER_CLOSED_AT = "banner_closed_at";
    private static final String SCREEN_MIRRORING_ON = "screen_mirroring_on";
    private static final String PRIVACY_POLICY_ACCEPTED = "privacy_policy_accepted";
    private static final String NOTIFICATION_MUTED = "notification_muted";


    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static PreferenceUtil sInstance;
    private final SharedPreferences mPreferences;
    private final SharedPreferences.Editor editor;


    /**
     * Static, so it is shared by all callers and lost when the process ends; -1 means
     * generateRandomNumberFrom0To100 has not run yet.
     */
    private static int sRandom0To100Number = -1;

    private PreferenceUtil(final Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = mPreferences.edit();
    }


    public static PreferenceUtil getInstance(final Context context) {
        if (sInstance == null) {
            // The application context is stored instead of the caller's context, so the long-lived
            // singleton does not hold an Activity or Service.
            sInstance = new PreferenceUtil(context.getApplicationContext());
        }
        return sInstance;
    }


    public SharedPreferences getPreferences() {
        return mPreferences;
    }

    public final void setOnlyWifi(boolean wifi) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(ONLY_WIFI, wifi);
        editor.apply();
    }

    public final void notificationMuted(boolean notificationMuted) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(NOTIFICATION_MUTED, notificationMuted);
        editor.apply();
    }

    public final boolean notificationMuted() {
        return mPreferences.getBoolean(NOTIFICATION_MUTED, false);
    }

    public final boolean getOnlyWifi() {
        return mPreferences.getBoolean(ONLY_WIFI, false);
    }

    public int getRandom0To100Number() {
        return sRandom0To100Number;
    }

    public void generateRandomNumberFrom0To100() {
        // nextInt(100) excludes its bound, so the stored value is between 0 and 99 inclusive; each
        // call replaces the previous number.
        sRandom0To100Number = new Random().nextInt(100);
    }

    public final void setBannerFullscreenOn(boolean bannerFullscreenOn) {
        Log.d(TAG, "setBannerFullscreenOn: " + bannerFullscreenOn);
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(BANNER_FULLSCREEN_ON, bannerFullscreenOn);
        editor.apply();
    }

    public final boolean bannerFullscreenOn() {
        // Unlike the other boolean flags except screen mirroring, this one defaults to true when
        // the key was never written.
        return mPreferences.getBoolean(BANNER_FULLSCREEN_ON, true);
    }

    public final void setPrivacyPolicyAccepted(boolean privacyPolicyAccepted) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PRIVACY_POLICY_ACCEPTED, privacyPolicyAccepted);
        editor.apply();
    }

    public final boolean privacyPolicyAccepted() {
        return mPreferences.getBoolean(PRIVACY_POLICY_ACCEPTED, false);
    }

    public final void setBannerClosedAt(long bannerClosedAt) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(BANNER_CLOSED_AT, bannerClosedAt);
        editor.apply();
    }

    public final long getBannerClosedAt() {
        // Returns 0 when no close time has been stored.
        return mPreferences.getLong(BANNER_CLOSED_AT, 0);
    }

    public void setScreenMirroring(boolean screenMirroring) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(SCREEN_MIRRORING_ON, screenMirroring);
        editor.apply();
    }

    public boolean screenMirroringOn() {
        // Defaults to true when the key was never written.
        return mPreferences.getBoolean(SCREEN_MIRRORING_ON, true);
    }
}
