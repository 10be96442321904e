/*
 * Plays a station in the platform WebView. onViewCreated builds the WebView and either configures
 * and loads it at once or, when offline, shows a no-internet page and waits for a connectivity
 * broadcast before doing so. initializeWebview applies settings, the zoom and font preferences,
 * the "Android" JavaScript bridge, the page client and the station's user agent, then loads
 * station.url with the view hidden. The shared WebviewClient, which fullscreen() depends on, is
 * used only when the station has no script of its own. onDestroy tears down the WebView and any
 * receiver still waiting.
 */
package com.tv.live.deutsches.fernsehen.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.core.util.Pair;

import com.tv.live.deutsches.fernsehen.R;
import com.tv.live.deutsches.fernsehen.activities.ChannelActivity;
import com.tv.live.deutsches.fernsehen.utilitys.BaseUtility;
import com.tv.live.deutsches.fernsehen.utilitys.downloader.FileDownloaderUtility;
import com.tv.live.deutsches.fernsehen.webview.android.channel.ChromeClient;
import com.tv.live.deutsches.fernsehen.webview.android.channel.WebviewClient;
import com.tv.live.deutsches.fernsehen.webview.android.channel.javabridge.BaseJavabridge;

import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

@Keep
public class ChannelFragmentAndroid extends ChannelFragment {

    private static final String TAG = "ChannelFragmentAndroid";

    private WebView mWebview;
    private ChromeClient mChromeClient;
    private ChannelActivity mChannelActivity;
    private WebviewClient mWebviewClient;
    private View mView;
    private SharedPreferences mSharedPreferences;
    /**
     * Default script handed to the shared WebviewClient and run again by fullscreen().
     */
    private FileDownloaderUtility mJavascriptNormal;
    /**
     * Non-null only while waiting for the network; it is cleared once it fires, so onDestroy does
     * not unregister it a second time.
     */
    private BroadcastReceiver mNetworkChangeReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Preferences file named after the app; initializeWebview reads the zoom and font-size
        // keys from it.
        mSharedPreferences = getContext().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);

        mChannelActivity = (ChannelActivity) getActivity();


        return inflater.inflate(
                R.layout.live_fragment_default, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mView = view;

        // Created and added to the frame in both branches, so the view exists even before it is
        // configured.
        mWebview = new WebView(getContext());
        if (BaseUtility.isNetworkAvailable(getActivity())) {
            initializeWebview();
        } else {
            mWebview.loadUrl(getString(R.string.LIVE_file_no_internet), null);
            // Load the channel as soon as the network comes back
            mNetworkChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // getActivity() is null once the fragment is detached. A broadcast that
                    // arrives without a network leaves the receiver registered for the next one.
                    if (getActivity() != null && BaseUtility.isNetworkAvailable(getActivity())) {
                        initializeWebview();
                        getActivity().unregisterReceiver(this);
                        mNetworkChangeReceiver = null;
                    }
                }
            };
            getActivity().registerReceiver(mNetworkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        FrameLayout frameLayout = mView.findViewById(R.id.tiv_main);

        frameLayout.addView(mWebview);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Pausing and loading a blank page stop the current content before the WebView is
        // destroyed.
        mWebview.onPause();
        mWebview.loadUrl("about:blank");
        mWebview.destroy();
        // Still waiting for the network: the receiver goes with the fragment.
        if (mNetworkChangeReceiver != null) {
            requireActivity().unregisterReceiver(mNetworkChangeReceiver);
        }
        super.onDestroy();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void initializeWebview() {
        // Configures mWebview, so onViewCreated must have created it first.
        WebView webview = getWebview();
        WebSettings webSettings = webview.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAppCacheEnabled(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        // Zoom gestures are enabled only when the user preference is on (default off); the
        // on-screen zoom buttons stay hidden either way.
        if (mSharedPreferences.getBoolean(getString(R.string.LIVE_shpref_zoom), false)) {
            webSettings.setBuiltInZoomControls(true);
        } else {
            webSettings.setBuiltInZoomControls(false);
        }

        webSettings.setDisplayZoomControls(false);

        if (getContext() != null) {
            Map<Integer, Pair<Integer, String>> fonts = BaseUtility.getFonts(getContext());
            // The stored font-size index (default 1) selects a pair whose first value becomes the
            // text-zoom percentage; an index with no entry leaves the default zoom.
            Pair<Integer, String> fontPair = fonts.get(mSharedPreferences.getInt(getString(R.string.LIVE_shpref_fontsize), 1));

            if (fontPair != null && fontPair.first != null) {
                int fontSize = fontPair.first;
                webSettings.setTextZoom(fontSize);
            }
        }

        mJavascriptNormal = new FileDownloaderUtility(mChannelActivity, getString(R.string.LIVE_default_js));
        BaseJavabridge javabridge = new BaseJavabridge(mChannelActivity);
        // Page scripts reach the bridge as window.Android.
        webview.addJavascriptInterface(javabridge, "Android");


        // A station without a script uses the shared WebviewClient and sets mWebviewClient, which
        // fullscreen() needs. Otherwise mWebviewClient stays null, and on every finished page the
        // station's script runs wrapped in a function and the view is made visible.
        if (TextUtils.isEmpty(station.js)) {
            mWebviewClient = new WebviewClient(getActivity(), mJavascriptNormal);
            webview.setWebViewClient(mWebviewClient);
        } else {
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    view.setVisibility(View.VISIBLE);
                    view.loadUrl("javascript:(function() { " + station.js + "})()", null);
                }
            });
        }


        // Reports each first finger down to the listener; returning false lets the WebView still
        // handle the touch.
        mWebview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    if (onEventListener != null) onEventListener.webViewTouched();
                }
                return false;
            }
        });

        mChromeClient =  new ChromeClient(getActivity());
        webview.setWebChromeClient(mChromeClient);

        // Without a station user agent the WebView keeps its default one.
        if (!TextUtils.isEmpty(station.userAgent)) {
            webSettings.setUserAgentString(station.userAgent);
        }

        // Cookies are cleared before the load, so the first request goes out without them.
        if (station.clearCookies) {
            clearCookies();
        }

        webview.loadUrl(station.url);
        // Hidden until a page finishes; the script-running client above shows it again.
        webview.setVisibility(View.GONE);
    }

    @Override
    public void clearCookies() {
        try {
            // Example: for the cookie "sid=42" the loop writes "sid=; Max-Age=-1", which expires
            // it. A null cookie string means there is nothing to clear, and any exception, such as
            // a malformed URL, ends the method quietly.
            String domainName = BaseUtility.getDomainName(new URL(station.url).getHost());
            String cookies = CookieManager.getInstance().getCookie(domainName);

            if (cookies == null) {
                return;
            }
            String[] cookieList=cookies.split(";");
            for (String cookie:cookieList) {
                String cookieName=cookie.split("=")[0];
                String newCookie =  cookieName + "=; Max-Age=-1";
                CookieManager.getInstance().setCookie(domainName,newCookie);
            }
        }catch (Exception e) {
        }
    }

    public WebView getWebview() {
        return mWebview;
    }

    public void reload() {
        if (mWebview != null) {
            mWebview.reload();
        }
    }

    public void leaveFullscreen() {
        // mChromeClient is set only in initializeWebview, so this needs the page to have been
        // initialized.
        mChromeClient.onHideCustomView();
    }

    /**
     * Inject normal js
     */
    public void fullscreen(boolean isFullscreen) {
        // Re-injects the default script only when the shared client is in use and has finished the
        // page. With a station script, or while a page is loading, nothing happens. The
        // isFullscreen value is not used.
        if (getWebview() != null && mWebviewClient != null && mWebviewClient.isPageFinished()) {
            getWebview().loadUrl("javascript:(function() { " + mJavascriptNormal.getUrlContent() + "})()", null);
        }
    }
}
