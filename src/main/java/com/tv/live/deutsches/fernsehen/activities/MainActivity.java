/*
 * Runs the web front end in a WebView and carries out the calls the page makes through the
 * Javabridge. onCreate may send the user to the pattern screen and stop there. Otherwise it sets
 * up the WebView, the banner and the notification permission. It then registers the push token
 * with the backend and, on success or failure, loads either a notification's page or the front end
 * with query parameters added. Between onResume and onPause the cast listener keeps mCastSession
 * current, and the debug dialog reads it. Work that touches the WebView or opens a channel is
 * posted to the UI thread.
 */
package com.tv.live.deutsches.fernsehen.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.tv.live.deutsches.fernsehen.BuildConfig;
import com.tv.live.deutsches.fernsehen.R;
import com.tv.live.deutsches.fernsehen.activities.password.CreatePasswordActivity;
import com.tv.live.deutsches.fernsehen.activities.password.InputPasswordActivity;
import com.tv.live.deutsches.fernsehen.activities.permission.PermissionActivity;
import com.tv.live.deutsches.fernsehen.ads.InterstitialAdLoader;
import com.tv.live.deutsches.fernsehen.ads.banner.BannerSwitcher;
import com.tv.live.deutsches.fernsehen.ads.banner.MultiBanner;
import com.tv.live.deutsches.fernsehen.chromecast.MySessionManagerListener;
import com.tv.live.deutsches.fernsehen.dialogs.DebugDialog;
import com.tv.live.deutsches.fernsehen.manager.PasswordManager;
import com.tv.live.deutsches.fernsehen.models.Station;
import com.tv.live.deutsches.fernsehen.models.StationToAdd;
import com.tv.live.deutsches.fernsehen.notifications.FirebaseNotificationsService;
import com.tv.live.deutsches.fernsehen.serverconnector.TVServerApi;
import com.tv.live.deutsches.fernsehen.utilitys.BaseUtility;
import com.tv.live.deutsches.fernsehen.utilitys.FirebaseRemoteConfigUtil;
import com.tv.live.deutsches.fernsehen.utilitys.OrientationObserver;
import com.tv.live.deutsches.fernsehen.utilitys.PreferenceUtil;
import com.tv.live.deutsches.fernsehen.webview.android.pwa.ChromeClient;
import com.tv.live.deutsches.fernsehen.webview.android.pwa.javabridge.Javabridge;

/**
 * Launcher screen hosting the web front end. It registers the user with the backend, loads the
 * front end with the user's token, and carries out what the front end asks through the
 * Javabridge. activeStation is the station that ChannelActivity shows or last showed.
 */
public class MainActivity extends PermissionActivity implements Javabridge.JavaBridgeListener {
    private static final String TAG = "MainActivity";

    /**
     * Static, so it outlives this instance; onResume opens the channel again whenever it is
     * non-null.
     */
    public static Station activeStation;

    private WebView mWebview;
    /**
     * Stays null when CastContext.getSharedInstance throws in onCreate, and onResume and onPause
     * then skip all cast handling.
     */
    private CastContext mCastContext;
    private CastSession mCastSession;
    /**
     * The same listener instance is added in onResume and removed in onPause; its callback only
     * stores the session it is given.
     */
    private final MySessionManagerListener mSessionManagerListener =
            new MySessionManagerListener(castSession -> mCastSession = castSession);

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved pattern is asked for first; InputPasswordActivity opens this screen again.
        SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        // The flag is read from the preference file named after the app, and the screen is
        // diverted only when the flag is set and the manager also reports a lock.
        if (preferences.getBoolean(getString(R.string.LIVE_shpref_password), false)
                && PasswordManager.getInstance().isLocked()) {
            startActivity(new Intent(this, InputPasswordActivity.class));
            finish();
            // Returning skips all setup, so mWebview and mCastContext stay null for this instance.
            return;
        }

        setContentView(R.layout.activity_main);
        mWebview = findViewById(R.id.webview);
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Page scripts reach the bridge as the global object "Android"; this activity is both its
        // context and its listener.
        mWebview.addJavascriptInterface(new Javabridge(this, this), "Android");
        mWebview.setWebChromeClient(new ChromeClient());
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        mWebview.setWebViewClient(new WebViewClient());

        setUpBanner();

        // The dialog opens over the activity while the rest of onCreate goes on.
        if (!PreferenceUtil.getInstance(this).privacyPolicyAccepted()) {
            BaseUtility.showPrivacyPolicyDialog(this);
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); on older
        // versions the request is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            performDangerousAction(new DangerousAction(Manifest.permission.POST_NOTIFICATIONS,
                    R.string.notification_permission_title, R.string.notification_permission_message) {
                @Override
                public void onPermissionGranted() {
                    Log.d(TAG, "notification permission granted");
                }

                @Override
                public void onPermissionDenied() {
                    // The app works without notifications, so it stays open.
                    Log.d(TAG, "notification permission denied");
                }
            });
        }

        // A tapped notification carries the page to show instead of the front end's start page.
        final String notificationUrl = getIntent().getStringExtra("url");
        String notificationId = getIntent().getStringExtra("notification_id");
        if (notificationId != null) {
            // The click is reported before the page loads; the last argument is passed as null.
            TVServerApi.trackNotificationEvent(this, TVServerApi.NotificationEvent.CLICKED, notificationId, null);
        }

        // The front end needs the user's api token, so it loads once the user is registered.
        FirebaseNotificationsService.setCurrentFMSToken(this, new TVServerApi.OnStringReceived() {
            @Override
            public void onSuccess(String apiToken) {
                loadFrontend(notificationUrl);
            }

            @Override
            public void onFailure(String error) {
                Log.e(TAG, "createOrUpdateUser: " + error);
                // Both outcomes call loadFrontend, so a failed registration still shows a page
                // instead of an empty WebView.
                loadFrontend(notificationUrl);
            }
        });

        try {
            mCastContext = CastContext.getSharedInstance(this);
        } catch (Exception e) {
            Log.e(TAG, "onCreate: ", e);
        }
    }

    /**
     * The banner rotation from BannerSwitcher, unless the user closed it less than
     * multibannerMaxClosedSeconds ago.
     */
    private void setUpBanner() {
        final MultiBanner multiBanner = findViewById(R.id.multi_banner);
        View closeBannerBtn = findViewById(R.id.close_banner_btn);
        multiBanner.setCloseAdBtn(closeBannerBtn);
        closeBannerBtn.setOnClickListener(v -> {
            PreferenceUtil.getInstance(this).setBannerClosedAt(System.currentTimeMillis());
            multiBanner.setVisibility(View.GONE);
        });
        long closedForMs = System.currentTimeMillis() - PreferenceUtil.getInstance(this).getBannerClosedAt();
        if (!FirebaseRemoteConfigUtil.getInstance().bannerOn()
                || closedForMs < FirebaseRemoteConfigUtil.getInstance().multibannerMaxClosedSeconds() * 1000) {
            multiBanner.setVisibility(View.GONE);
        }
        // The banner observes this activity's lifecycle, so it follows its start, stop and destroy
        // events.
        getLifecycle().addObserver(multiBanner);
        BannerSwitcher.getInstance().initConfig(this, FirebaseRemoteConfigUtil.getInstance());
    }

    private void loadFrontend(String notificationUrl) {
        // A notification's page is loaded exactly as given, without the query parameters that
        // showFrontend adds.
        if (notificationUrl != null) {
            // Posted to the UI thread because this can run inside a backend callback.
            runOnUiThread(() -> mWebview.loadUrl(notificationUrl));
            return;
        }
        // Only the front-end url of the reply is used; apiUrl is ignored here.
        TVServerApi.getPWAUrl(this, new TVServerApi.RoutesResultsListener() {
            @Override
            public void onSuccess(String apiUrl, String frontendUrl) {
                showFrontend(frontendUrl);
            }

            @Override
            public void onFailure(String errorText) {
                Log.e(TAG, "getPWAUrl: " + errorText);
                // When the route lookup fails, the built-in default url is used, so the front end
                // still loads.
                showFrontend(TVServerApi.getDefaultPwaUrl());
            }
        });
    }

    private void showFrontend(String frontendUrl) {
        // appendQueryParamsToURL adds the parameters that LinkActivity describes as the user's
        // token and the app version.
        runOnUiThread(() -> mWebview.loadUrl(BaseUtility.appendQueryParamsToURL(this, frontendUrl)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCastContext != null) {
            mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
            // Read right after registering, so mCastSession is set even when a session was already
            // running and no event follows.
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
        }
        // A station that was playing when the app went away comes back.
        if (activeStation != null) {
            BaseUtility.openChannel(this, activeStation);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the listener in onPause pairs with adding it in onResume, so it is not
        // registered twice across resume cycles.
        if (mCastContext != null) {
            mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A channel in picture-in-picture opens again when the phone is turned to landscape.
        OrientationObserver.getInstance().orientationChanges(
                newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The debug item is visible only in debug builds.
        menu.findItem(R.id.action_debug).setVisible(BuildConfig.DEBUG);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_password) {
            startActivity(new Intent(this, CreatePasswordActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_debug) {
            DebugDialog debugDialog = DebugDialog.create();
            // The session may be null when nothing is cast or Cast failed to start.
            debugDialog.setCastSession(mCastSession);
            debugDialog.show(getSupportFragmentManager(), "DEBUG_DIALOG");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void startTV(Station station) {
        runOnUiThread(() -> {
            if (station.showAd) {
                // The ad loader gets the opening of the channel as a callback, so here the channel
                // is not opened right away.
                InterstitialAdLoader.getInstance(this).showAd(this, () -> BaseUtility.openChannel(this, station));
            } else {
                BaseUtility.openChannel(this, station);
            }
        });
    }

    @Override
    public void addStation(StationToAdd stationToAdd) {
        Intent intent = new Intent(this, AddStationActivity.class);
        // The station goes along as an extra, and its label is also sent as the search keyword.
        intent.putExtra("stationToAdd", stationToAdd);
        // Without a url, AddStationActivity searches for the station's name.
        intent.putExtra("keyword", stationToAdd.label);
        startActivity(intent);
    }

    @Override
    public void loadAd() {
        InterstitialAdLoader.getInstance(this).loadAd(this);
    }

    @Override
    public void deleteCache() {
        // Passing true removes the disk cache files as well as the in-memory cache.
        runOnUiThread(() -> mWebview.clearCache(true));
    }

    /**
     * Billing is off in this target (BaseUtility.isBillingEnabled), so there is nothing to buy.
     */
    @Override
    public void openPurchase(String id) {
        Log.d(TAG, "openPurchase: " + id + ", billing enabled: " + BaseUtility.isBillingEnabled());
    }

    @Override
    public void getProductInfo(String id) {
        // Only logs; nothing is sent back to the page.
        Log.d(TAG, "getProductInfo: " + id + ", billing enabled: " + BaseUtility.isBillingEnabled());
    }
}
