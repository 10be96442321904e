/*
 * Wraps Firebase Remote Config as a lazily created singleton that also serves banner settings
 * through BannerConfigLoader. Creating the instance sets the defaults from AppTargetUtil and a
 * one-hour minimum fetch interval, then starts one fetch-and-activate. When that fetch completes,
 * the outcome is published three ways: a LiveData value, two flags that later callback
 * registrations read, and a call to any callback already waiting. Every getter reads the currently
 * active values. Before activation, results come from the defaults, or from Firebase's fallback of
 * false, 0 or "" for keys without a default.
 */
package com.tv.live.deutsches.fernsehen.utilitys;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.tv.live.deutsches.fernsehen.ads.banner.BannerConfigLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirebaseRemoteConfigUtil implements BannerConfigLoader {
    private static final String TAG = "FirebaseRConfigUtil";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static FirebaseRemoteConfigUtil mInstance;
    private final FirebaseRemoteConfig mFirebaseRemoteConfig;
    private final MutableLiveData<Boolean> configLoadedLd = new MutableLiveData<>();


    private static final String CONFIG_BANNER_KEY = "multibanner";
    private static final String CONFIG_FULLSCREEN_ON = "fullscreen_multibanner_ab_v54";

    public static final String SCREEN_MIRRORING_AD = "screenmirroring_ad";
    public static final String CONFIG_REPEAT_BANNERS_SEQUENCE = "repeat_banners_sequence";
    public static final String CONFIG_RESET_BANNERS_SEQUENCE = "reset_banners_sequence_on_activity_change";
    public static final String CONFIG_SHUFFLE_BANNERS = "shuffle_banners";
    public static final String CONFIG_BANNER_DELAY_SECS = "banner_delay_secs";
    public static final String CONFIG_FULLSCREEN_PROBABILITY = "fullscreen_probability";
    public static final String CONFIG_BANNER_PADDING_TOP = "banner_padding_top";
    public static final String CONFIG_BANNER_PADDING_BOTTOM = "banner_padding_bottom";
    public static final String CONFIG_BANNER_NETWORKS = "banner_networks";
    public static final String BANNER_MAX_CLOSED_SECONDS = "multibanner_max_closed_seconds";

    /**
     * Holds at most one waiting callback, so a second registration before the fetch completes
     * replaces the first.
     */
    BannerConfigLoader.ConfigLoadedCb mConfigLoadedCb;
    private boolean configFetched = false;
    private boolean fetchSuccess = false;

    private FirebaseRemoteConfigUtil() {
        Map<String, Object> remoteConfigDefaults = AppTargetUtil.getFirebaseDefaultConfig();

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.setDefaultsAsync(remoteConfigDefaults);
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        // Within the one-hour window, fetches are served from cached values instead of the server.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        fetchParams();
    }

    public static FirebaseRemoteConfigUtil getInstance() {
        if (mInstance != null) {
            return mInstance;
        } else {
            mInstance = new FirebaseRemoteConfigUtil();
            return mInstance;
        }
    }

    private void fetchParams() {
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        Log.e(TAG, "onComplete: ");
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d(TAG, "Config params updated: " + updated);

                        } else {
                            Log.e(TAG, "onComplete: Fetch failed: ",
                                    task.getException());
                        }
                        // postValue hands the result to the main thread, so observers see it only
                        // after this method returns; until then the LiveData has no value.
                        configLoadedLd.postValue(task.isSuccessful());
                        // These flags are set before the waiting callback runs, so any
                        // registration made afterwards is answered at once from them.
                        configFetched = true;
                        fetchSuccess = task.isSuccessful();
                        if (mConfigLoadedCb != null) {
                            mConfigLoadedCb.onFetch(fetchSuccess);
                        }
                    }
                });
    }

    public boolean bannerOn() {
        return mFirebaseRemoteConfig.getBoolean(CONFIG_BANNER_KEY);
    }

    public boolean fullscreenOn() {
        return mFirebaseRemoteConfig.getBoolean(CONFIG_FULLSCREEN_ON);
    }

    @Override
    public void configLoadedLd(BannerConfigLoader.ConfigLoadedCb call){
        // Once the fetch has finished, the callback runs immediately with the stored outcome and
        // is not kept.
        if (configFetched){
            call.onFetch(fetchSuccess);
            return;
        }
        mConfigLoadedCb = call;
    }

    public LiveData<Boolean> configLoaded(){
        return configLoadedLd;
    }

    public long multibannerMaxClosedSeconds(){
        return mFirebaseRemoteConfig.getLong(BANNER_MAX_CLOSED_SECONDS);
    }

    @Override
    public int paddingTop(){
        // The remote long is cast to int.
        return (int) mFirebaseRemoteConfig.getLong(CONFIG_BANNER_PADDING_TOP);
    }

    @Override
    public int paddingBottom(){
        return (int) mFirebaseRemoteConfig.getLong(CONFIG_BANNER_PADDING_BOTTOM);
    }

    public int getFullscreenProbability(){
        return (int) mFirebaseRemoteConfig.getLong(CONFIG_FULLSCREEN_PROBABILITY);
    }

    @Override
    public long delayMs(){
        // Converts seconds to milliseconds, so a remote 5 becomes 5000.
        return mFirebaseRemoteConfig.getLong(CONFIG_BANNER_DELAY_SECS) * 1000;
    }

    @Override
    public boolean shuffleBanners(){
        return mFirebaseRemoteConfig.getBoolean(CONFIG_SHUFFLE_BANNERS);
    }

    @Override
    public boolean resetSequenceOnActivityChange(){
        return mFirebaseRemoteConfig.getBoolean(CONFIG_RESET_BANNERS_SEQUENCE);
    }

    @Override
    public boolean repeatBannerSequence(){
        return mFirebaseRemoteConfig.getBoolean(CONFIG_REPEAT_BANNERS_SEQUENCE);
    }

    @Override
    public List<String> getAdNetworks(){
        try {
            // The package-specific key, "banner_networks_" followed by the application id, wins
            // when it is set; an empty value falls back to the shared key.
            String remoteConfigKey = CONFIG_BANNER_NETWORKS + "_" +
                    AppTargetUtil.getPackageID();
            String networks = mFirebaseRemoteConfig.getString(remoteConfigKey);

            if (networks == null || networks.equals("")) {
                networks = mFirebaseRemoteConfig.getString(CONFIG_BANNER_NETWORKS);
            }

            // Gson reads a JSON array such as ["admob","applovin"] into a list, and an empty
            // string parses to null, which becomes an empty list.
            List<String> networksCollection = new Gson().fromJson(networks, ArrayList.class);
            if (networksCollection == null){
                return new ArrayList<>();
            }

            for (String network : networksCollection){
                Log.d(TAG, "getAdNetwork: " + network);
            }

            return networksCollection;
        }catch (Exception e){
            // Malformed JSON, or elements that fail the String cast in the loop, are reported to
            // Crashlytics, and an empty list is returned.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return new ArrayList<>();
    }

    public boolean screenMirroringAdOn() {
        return mFirebaseRemoteConfig.getBoolean(SCREEN_MIRRORING_AD);
    }
}
