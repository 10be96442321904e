/*
 * Sets up process-wide services each time the app process starts. MultiDex is installed when the
 * base context attaches, which happens before onCreate, so classes from secondary dex files can
 * load by the time onCreate touches the singletons. onCreate then creates the billing lifecycle
 * only when billing is enabled, fetches the banner switcher, configures Facebook and Google ad
 * settings, restores the lock flag from private preferences and asks PreferenceUtil for a random
 * number from 0 to 100.
 */
package com.tv.live.deutsches.fernsehen;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.tv.live.deutsches.fernsehen.ads.banner.BannerSwitcher;
import com.tv.live.deutsches.fernsehen.billing.BillingClientLifecycle;
import com.tv.live.deutsches.fernsehen.manager.PasswordManager;
import com.tv.live.deutsches.fernsehen.utilitys.BaseUtility;
import com.tv.live.deutsches.fernsehen.utilitys.PreferenceUtil;

import java.util.Arrays;

public class App extends Application {

     private BannerSwitcher bannerSwitcher;

    /**
     * Builds its singleton from this Application; onCreate calls it only when billing is enabled
     * and discards the result.
     */
    public BillingClientLifecycle getBillingClientLifecycle() {

        return BillingClientLifecycle.getInstance(this);
    }

    private void initFacebookAds() {
        AudienceNetworkInitializeHelper.initialize(this);
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
        // Registers one test device with each ad network, so those devices are served test ads.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("75A007D4B45DD6A675CF61DEAD6392BC")).build());
        AdSettings.addTestDevice("8ecb872c-6ce0-492b-bbca-7c0550c78d84");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/tv/live/deutsches/fernsehen/App;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();

        if (BaseUtility.isBillingEnabled())
            getBillingClientLifecycle();

        bannerSwitcher = BannerSwitcher.getInstance();
        initFacebookAds();

        // A saved pattern locks every cold start, until InputPasswordActivity unlocks the app.
        PasswordManager.getInstance().setLocked(getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE)
                .getBoolean(getString(R.string.LIVE_shpref_password), false));

        PreferenceUtil.getInstance(this).generateRandomNumberFrom0To100();
    }
}
