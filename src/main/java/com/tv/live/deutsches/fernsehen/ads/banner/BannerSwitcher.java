/*
 * Process-wide singleton that rotates banner views from several ad network loaders through
 * whichever MultiBannerInterface host is currently bound. initConfig waits for the config
 * callback. It then builds loaders on the main thread in the configured order, stores the rotation
 * settings and posts true to initializedLd, and hosts react by calling bindMultiBannerView. keys
 * holds the rotation order, currentPosition indexes into it, and bannerLoaderMap maps each key to
 * its loader. Hosts call requestBannerChange on a timer, and getBanner skips loaders that failed
 * to load and hides all but the chosen one. Clicks reported by loaders are forwarded to the
 * listener set with setOnEventListener.
 */
package com.tv.live.deutsches.fernsehen.ads.banner;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.tv.live.deutsches.fernsehen.R;
import com.tv.live.deutsches.fernsehen.ads.banner.loaders.AbsBannerLoader;
import com.tv.live.deutsches.fernsehen.ads.banner.loaders.AdMobBannerLoader;
import com.tv.live.deutsches.fernsehen.ads.banner.loaders.AmazonBannerLoader;
import com.tv.live.deutsches.fernsehen.ads.banner.loaders.AppLovinBanner;
import com.tv.live.deutsches.fernsehen.ads.banner.loaders.FacebookBannerLoader;
import com.tv.live.deutsches.fernsehen.ads.banner.loaders.TestBannerLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class BannerSwitcher implements AbsBannerLoader.OnEventListener{
    private static final String TAG = "BannerSwitcher";
    private static volatile BannerSwitcher sInstance;
    /**
     * Key to loader; addBanner and removeBanner change this map and keys together, so getBanner
     * can use the map size as the bound for indexes into keys.
     */
    final Map<String, AbsBannerLoader> bannerLoaderMap = new HashMap<>();
    final List<String> keys = new ArrayList<>();
    /**
     * Index into keys of the banner shown now; reset by shuffleKeys and, when configured, on each
     * new bind.
     */
    int currentPosition = 0;
    final MutableLiveData<Boolean> initializedLd = new MutableLiveData<>();
    private boolean initialized = false;
    private boolean repeatSequence = false;
    private boolean resetSequenceOnActivityChange = false;
    /**
     * Rotation period from config, one minute by default; it is read through delayMillis(), which
     * raises it to at least 5000 ms.
     */
    private long delayMillis = 60000L;
    private int paddingTop = 0;
    private int paddingBottom = 0;

    /**
     * The only host whose change requests are honoured; replaced on each bind.
     */
    MultiBannerInterface currentMultiBannerView;
    AbsBannerLoader.OnEventListener onEventListener;
    private BannerSwitcher() { }

    public void setOnEventListener(AbsBannerLoader.OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

    public void initConfig(Activity activity, BannerConfigLoader bannerConfigLoader) {
        bannerConfigLoader.configLoadedLd(new BannerConfigLoader.ConfigLoadedCb() {
            @Override
            public void onFetch(boolean success) {
                Log.d(TAG, "onFetch: success: " + success);
                List<String> networks = bannerConfigLoader.getAdNetworks();
                // The callback's thread is not fixed, so loader creation and the field updates run
                // on the activity's main executor, the thread where views are built and hosts
                // bind.
                ContextCompat.getMainExecutor(activity).execute(new Runnable() {
                    @Override
                    public void run() {
                        // Order of the network list sets rotation order; unknown names are logged
                        // and skipped; the three colour names add test banners of that colour.
                        for (String network: networks) {


                            switch (network) {
                                case "yellow":
                                    addBanner(network, new TestBannerLoader(activity, R.color.yellow));
                                    break;
                                case "admob":
                                    addBanner(network, new AdMobBannerLoader(activity));
                                    break;
                                case "applovin":
                                    addBanner(network, new AppLovinBanner(activity));
                                    break;
                                case "amazon":
                                    addBanner(network, new AmazonBannerLoader(activity));
                                    break;
                                case "facebook":
                                    addBanner(network, new FacebookBannerLoader(activity));
                                    break;
                                case "green":
                                    addBanner(network, new TestBannerLoader(activity, R.color.green));
                                    break;
                                case "red":
                                    addBanner(network, new TestBannerLoader(activity, R.color.red));
                                    break;

                                default:
                                    Log.w(TAG, "run: load banners: network: " + network + " unknown");
                            }
                        }
                        // Shuffling after all loaders are added randomises the whole order and
                        // resets currentPosition to 0.
                        if (bannerConfigLoader.shuffleBanners()) {
                            BannerSwitcher.this.shuffleKeys();
                        }
                        repeatSequence = bannerConfigLoader.repeatBannerSequence();
                        resetSequenceOnActivityChange = bannerConfigLoader.resetSequenceOnActivityChange();
                        delayMillis = bannerConfigLoader.delayMs();
                        paddingTop = bannerConfigLoader.paddingTop();
                        paddingBottom = bannerConfigLoader.paddingBottom();
                        // Posted last, so hosts that bind on this value see the settings stored
                        // above; postValue delivers on the main thread afterwards.
                        initializedLd.postValue(true);
                        initialized = true;

                    }
                });

            }
        });
    }
    public LiveData<Boolean> getInitializedLd() {
       return initializedLd;
    }

    public long delayMillis() {
        // Floor of 5000 ms: a config of 3000 gives 5000, while the default 60000 stays 60000.
        return Math.max(delayMillis, 5000);
    }


    public static BannerSwitcher getInstance() {
        // Double-checked locking; because sInstance is volatile, other threads see the fully built
        // instance.
        if (sInstance == null) {
            synchronized (BannerSwitcher.class) {
                if (sInstance == null) {
                    sInstance = new BannerSwitcher();
                }
            }
        }
        return sInstance;
    }

    public void addBanner(String key, AbsBannerLoader bannerLoader) {
        // Removing first moves a re-added key to the end of the order instead of listing it twice;
        // put then replaces its loader.
        keys.remove(key);
        keys.add(key);
        bannerLoader.setOnEventListener(this);
        bannerLoaderMap.put(key, bannerLoader);
    }

    public void removeBanner(String key) {
        keys.remove(key);
        AbsBannerLoader absBannerLoader = bannerLoaderMap.get(key);
        if (absBannerLoader != null) {
            absBannerLoader.removeOnEventListener();
        }
        bannerLoaderMap.remove(key);
    }

    private void shuffleKeys() {
        currentPosition = 0;
        Collections.shuffle(keys);
    }

    public void bindMultiBannerView(MultiBannerInterface multiBannerView) {
        // A banner view can have only one parent, so the previous host drops its banner before the
        // new host attaches one.
        if (currentMultiBannerView != null) {
            currentMultiBannerView.detachBanner();
        }
        currentMultiBannerView = multiBannerView;
        // Otherwise the new host continues from where the previous one was in the sequence.
        if (resetSequenceOnActivityChange) {
            currentPosition = 0;
        }
        currentMultiBannerView.setPadding(paddingTop, paddingBottom);
        currentMultiBannerView.attachBanner(getBanner());

        // With a single loader there is nothing to rotate to, so no timer is started.
        if (bannerLoaderMap.size() > 1) {
            currentMultiBannerView.startBannerRotation();
        }
    }

    public void requestBannerChange(MultiBannerInterface multiBannerView) {
        // A host replaced by a later bind is ignored, so it cannot swap the banner.
        if (multiBannerView != currentMultiBannerView) {
            Log.w(TAG, "requestBannerChange: not current banner");
            return;
        }
        if (currentMultiBannerView != null) {
            currentMultiBannerView.attachBanner(getBanner(true));
        }
    }

    private View getBanner() {
        return getBanner(false);
    }

    /**
     * Makes at most one pass over the loaders. It starts at currentPosition, advancing first when
     * isNewRequest, and steps past each loader that failedToLoad, because isNewRequest becomes
     * true after the first failure. Past the end it wraps to 0 when repeatSequence is on or the
     * last loader failed, and otherwise stays on the last index. Example with keys a,b,c, position
     * 2, repeat off and c loaded: a new request moves to 3, falls back to 2 and returns c again.
     * It returns null when no loader is usable.
     */
    private View getBanner(boolean isNewRequest) {
        if (bannerLoaderMap.size() <= 0) {
            Log.w(TAG, "getBanner: bannerLoaderMap.size(): 0");
            return null;
        }
        for (int i = 0; i < bannerLoaderMap.size(); i++) {
            if (isNewRequest) {
                currentPosition++;
            }
            if (currentPosition >= bannerLoaderMap.size()) {
                if (repeatSequence || bannerLoaderMap.get(keys.get(bannerLoaderMap.size() - 1)).failedToLoad()) {
                    currentPosition = 0;
                } else {
                    currentPosition = bannerLoaderMap.size() - 1;
                }
            }
            AbsBannerLoader bannerLoader = bannerLoaderMap.get(keys.get(currentPosition));
            if (bannerLoader == null) {
                Log.w(TAG, "getBanner: banner loader == null !?");
                return null;
            }
            if (!bannerLoader.failedToLoad()) {
                // Only the chosen loader is left visible before its view is handed to the host.
                hideBanners(currentPosition);
                return bannerLoader.getBanner();
            }
            isNewRequest = true;
        }
        Log.w(TAG, "getBanner: bannerLoaderMap.size(): 0");
        return null;
    }

    /**
     * Only the loader at visibleBannerIndex in keys is made visible.
     */
    private void hideBanners(int visibleBannerIndex) {
        Log.d(TAG, "hideBanners: ");
        for (int i = 0; i < keys.size(); i++) {
            AbsBannerLoader bannerLoader = bannerLoaderMap.get(keys.get(i));
            if (bannerLoader != null) {
                boolean visible = (i == visibleBannerIndex);
                // Only loaders whose state differs are changed, so no redundant visibility calls
                // are made.
                if (bannerLoader.isVisible() != visible) {
                    bannerLoader.setVisibility(visible);
                }
            }
        }
    }

    @Override
    public void onAdClicked() {
        // Clicks are dropped when no listener has been set.
        if (onEventListener != null) {
            onEventListener.onAdClicked();
        }
    }
}
