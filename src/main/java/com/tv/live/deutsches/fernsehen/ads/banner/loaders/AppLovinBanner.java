/*
 * Wraps an AppLovin MAX banner view, with the class itself as the view's listener. The constructor
 * builds the view, initializes the SDK and requests the first ad only once initialization
 * completes. Load results set the base loaded and failed flags, and clicks go to the registered
 * listener. setVisibility shows or hides the view and also starts or stops its automatic refresh,
 * so a hidden banner stops fetching new ads.
 */
package com.tv.live.deutsches.fernsehen.ads.banner.loaders;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.tv.live.deutsches.fernsehen.utilitys.AppTargetUtil;

import java.util.List;

public class AppLovinBanner extends AbsBannerLoader implements MaxAdViewAdListener {

    private static final String TAG = "AppLovinBanner";
    private final MaxAdView adView;


    public AppLovinBanner(Activity activity) {

        // A null ID becomes an empty string so the view can always be built and getBanner never
        // returns null.
        String adUnitId = AppTargetUtil.getAppLovinBannerId();
        if (adUnitId == null) {
            adUnitId = "";
        }
        adView = new MaxAdView(adUnitId, activity);

        // An empty ID marks failure before the SDK is touched. The view then has no layout params
        // and no listener, and it never loads.
        if (adUnitId.equals("")) {
            setFailedToLoad(true);
            return;
        }
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        // The first load runs only from this callback, after initialization finishes, not directly
        // in the constructor.
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                Log.d(TAG, "onSdkInitialized: ");
                adView.loadAd();
            }
        });


        // Stretch to the width of the screen for banners to be fully functional
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Get the adaptive banner height.
        int heightDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight();
        // Example: an adaptive height of 50 dp on a screen with density 2.0 gives 100 px for the
        // layout params.
        int heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp);

        adView.setLayoutParams(new FrameLayout.LayoutParams(width, heightPx));

        adView.setExtraParameter("adaptive_banner", "true");
        adView.setListener(this);


    }

    public View getBanner() {
        return adView;
    }

    @Override
    public void setVisibility(boolean visible) {
        super.setVisibility(visible);

        Log.d(TAG, "setVisibility: " + visible);
        if (visible) {
            adView.setVisibility(View.VISIBLE);
            // Auto refresh resumes when the view is shown and pauses when it is hidden, so the
            // refresh state follows visibility.
            adView.startAutoRefresh();
        } else {
            adView.setVisibility(View.GONE);
            adView.stopAutoRefresh();
        }
    }

    @Override
    public void onAdExpanded(MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(MaxAd ad) {

    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // Only ever set to true. A later refresh that fails still sets the failed flag, so both
        // flags can read true at once.
        setAdLoaded(true);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        // The listener may be absent or removed, and then the click is dropped.
        if (onEventListener != null) {
            onEventListener.onAdClicked();
        }
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        Log.e(TAG, "onAdLoadFailed: adUnitId: " + adUnitId + ", code: " + error.getCode() + ", msg: " + error.getMessage());


        final MaxAdWaterfallInfo waterfall = error.getWaterfall();
        // Each network in the waterfall may have failed for its own reason; all are logged before
        // marking the loader failed. A load that failed before any waterfall ran has none.
        if (waterfall != null) {
            final List<MaxNetworkResponseInfo> responseInfos = waterfall.getNetworkResponses(); // Loading responses for this waterfall
            for (MaxNetworkResponseInfo netResp : responseInfos) {
                final MaxError err = netResp.getError();
                // Failures from ad network
                Log.w(TAG, "onAdLoadFailed: " + err);
            }
        }


        // The failed flag is set after logging, whatever the waterfall held.
        setFailedToLoad(true);
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {

    }
}
