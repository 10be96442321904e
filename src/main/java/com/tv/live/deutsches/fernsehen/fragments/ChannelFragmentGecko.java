/*
 * Plays a station in GeckoView. onCreateView opens a new GeckoSession on a runtime shared through
 * GeckoManager, wires it and attaches it to the layout's GeckoView. initializeWebview creates that
 * runtime on first use and registers navigation, permission, content-blocking and content
 * delegates. It also sets the user agent, optionally clears the station host's data, and builds
 * the fullscreen and element-action extensions when the station supplies data for them. The load
 * of station.url waits for the session's user agent to resolve. onDestroy closes only the session,
 * so the runtime outlives each fragment.
 */
package com.tv.live.deutsches.fernsehen.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tv.live.deutsches.fernsehen.R;
import com.tv.live.deutsches.fernsehen.activities.ChannelActivity;
import com.tv.live.deutsches.fernsehen.manager.GeckoManager;
import com.tv.live.deutsches.fernsehen.utilitys.BaseUtility;
import com.tv.live.deutsches.fernsehen.webview.gecko.channel.ContentDelegate;
import com.tv.live.deutsches.fernsehen.webview.gecko.channel.ProgressDelegate;
import com.tv.live.deutsches.fernsehen.webview.gecko.channel.extensions.ElementActionsExtension;
import com.tv.live.deutsches.fernsehen.webview.gecko.channel.extensions.FullscreenExtension;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;
import org.mozilla.geckoview.AllowOrDeny;
import org.mozilla.geckoview.ContentBlocking;
import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.GeckoRuntimeSettings;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoSessionSettings;
import org.mozilla.geckoview.GeckoView;
import org.mozilla.geckoview.SlowScriptResponse;
import org.mozilla.geckoview.WebExtension;
import org.mozilla.geckoview.WebRequestError;
import org.mozilla.geckoview.WebResponse;

@Keep
public class ChannelFragmentGecko extends ChannelFragment {

    private static final String TAG = "ChannelFragmentGecko";

    private ChannelActivity mChannelActivity;
    private GeckoView mWebview;
    private WebExtension.Port mPortJoyn;
    private GeckoSession mGeckoSession;
    private ProgressBar mProgressBar;
    /**
     * Set only when the station has a video player and a fullscreen listener was given before the
     * view was created; without it fullscreen() does nothing.
     */
    private FullscreenExtension fullscreenExtension;
    private ElementActionsExtension elementActionsExtension;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets station, which initializeWebview reads.
        super.onCreateView(inflater, container, savedInstanceState);

        mChannelActivity = (ChannelActivity) getActivity();

        View view = inflater.inflate(
                R.layout.live_fragment_default, container, false);

        mWebview = view.findViewById(R.id.geckoview);
        mProgressBar = view.findViewById(R.id.progressBar);



        // A fresh session for each view, closed in onDestroy.
        mGeckoSession = new GeckoSession();


        // Needs mWebview and mGeckoSession from the lines above.
        initializeWebview();


        // Same as the WebView variant: each first finger down goes to the listener, and returning
        // false leaves the touch to GeckoView.
        mWebview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    if (onEventListener != null) onEventListener.webViewTouched();
                }
                return false;
            }
        });


        return view;
    }

    @Override
    public void clearCookies() {
        try {
            URL url = new URL(station.url);
            // Does nothing until a runtime exists; initializeWebview creates one before calling
            // this.
            if (GeckoManager.getInstance().getGeckoRuntime() != null) {
                String domainName = BaseUtility.getDomainName(url.getHost());
                BaseUtility.debugToast(getActivity(), "gecko: clear cookies\ndomain name: " + domainName);
                // Removes the host's stored data; the flags argument selects which kinds are
                // removed.
                GeckoManager.getInstance().getGeckoRuntime().getStorageController().clearDataFromHost(domainName, 503L);

            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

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
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mGeckoSession.close();
        super.onDestroy();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void initializeWebview() {

        // Applied only when this call creates the runtime; later fragments reuse the existing
        // runtime with its original settings.
        ContentBlocking.Settings cbSettings = new ContentBlocking.Settings.Builder()
                .build();


        if (GeckoManager.getInstance().getGeckoRuntime() == null) {

            // The shared runtime accepts all cookies, third-party ones included.
            cbSettings.setCookieBehavior(ContentBlocking.CookieBehavior.ACCEPT_ALL);
            GeckoRuntimeSettings runtimeSettings = new GeckoRuntimeSettings.Builder()
                    .contentBlocking(cbSettings).build();

            GeckoRuntime geckoRuntime = GeckoRuntime.create(mChannelActivity, runtimeSettings);

            GeckoManager.getInstance().addGeckoRuntime(geckoRuntime);

        }

        // The session opens on whichever runtime GeckoManager now holds, new or reused.
        mGeckoSession.open(GeckoManager.getInstance().getGeckoRuntime());

        GeckoSession.NavigationDelegate navigationDelegate = new GeckoSession.NavigationDelegate() {

            @Nullable
            @Override
            public GeckoResult<AllowOrDeny> onLoadRequest(@NonNull GeckoSession session, @NonNull LoadRequest request) {
                Log.d(TAG, "onLoadRequest: " + request);
                return null;
            }

            @Nullable
            @Override
            public GeckoResult<AllowOrDeny> onSubframeLoadRequest(@NonNull GeckoSession session, @NonNull LoadRequest request) {
                Log.d(TAG, "onSubframeLoadRequest: " + request.uri);
                // Frames inside the page are always allowed; the request is only logged.
                return GeckoResult.allow();
            }

            @Override
            public void onLocationChange(@NonNull GeckoSession session, @Nullable String url) {

            }

            @Override
            public void onCanGoBack(@NonNull GeckoSession session, boolean canGoBack) {

            }

            @Override
            public void onCanGoForward(@NonNull GeckoSession session, boolean canGoForward) {

            }

            @Nullable
            @Override
            public GeckoResult<GeckoSession> onNewSession(@NonNull GeckoSession session, @NonNull String uri) {
                return null;
            }

            @Nullable
            @Override
            public GeckoResult<String> onLoadError(@NonNull GeckoSession session, @Nullable String uri, @NonNull WebRequestError error) {
                return null;
            }
        };


        mGeckoSession.setPermissionDelegate(new GeckoSession.PermissionDelegate() {
            @Override
            public void onAndroidPermissionsRequest(@NonNull GeckoSession session, @Nullable String[] permissions, @NonNull Callback callback) {
                Log.d(TAG, "onAndroidPermissionsRequest: ");
                // Grants every Android permission request passed in, without checking which
                // permissions are named.
                callback.grant();
            }

            @Nullable
            @Override
            public GeckoResult<Integer> onContentPermissionRequest(@NonNull GeckoSession session, @NonNull ContentPermission perm) {
                Log.d(TAG, "onContentPermissionRequest: " + perm.uri + ", thirdPartyOrigin: " + perm.thirdPartyOrigin + ", value: " + perm.value + ", permission: " + perm.permission);

                // Every content permission request is allowed, whatever the site or permission.
                return GeckoResult.fromValue(ContentPermission.VALUE_ALLOW);
            }

            @Override
            public void onMediaPermissionRequest(@NonNull GeckoSession session, @NonNull String uri, @Nullable MediaSource[] video, @Nullable MediaSource[] audio, @NonNull MediaCallback callback) {

                Log.d(TAG, "onMediaPermissionRequest: s: " + uri);
            }
        });


        mGeckoSession.setNavigationDelegate(navigationDelegate);


        mGeckoSession.setContentBlockingDelegate(new ContentBlocking.Delegate() {
            @Override
            public void onContentBlocked(@NonNull GeckoSession session, @NonNull ContentBlocking.BlockEvent event) {
                Log.d(TAG, "onContentBlocked: " + event.uri);
            }

            @Override
            public void onContentLoaded(@NonNull GeckoSession session, @NonNull ContentBlocking.BlockEvent event) {
                Log.d(TAG, "onContentLoaded: " + event.uri);

                loadJs(station.js);

            }
        });


        try {
            // Attaches the session only if the view has no open one; any exception while doing so
            // is ignored.
            if (mWebview.getSession() == null || !mWebview.getSession().isOpen()) {
                mWebview.setSession(mGeckoSession);
            }
        } catch (Exception e) {

        }


        // The runtime exists by now, so the host's data is cleared before the page is requested.
        if (station.clearCookies) {
            clearCookies();
        }



        // Unlike the WebView variant, a default user-agent string from resources is used when the
        // station gives none.
        if (TextUtils.isEmpty(station.userAgent)) {
            mGeckoSession.getSettings().setUserAgentOverride(getString(R.string.LIVE_default_useragent));
        } else {
            mGeckoSession.getSettings().setUserAgentOverride(station.userAgent);
        }

        // Each override defers to the interface default, except external responses, focus requests
        // and slow scripts, which only log.
        GeckoSession.ContentDelegate contentDelegate = new GeckoSession.ContentDelegate() {
            @Override
            public void onCloseRequest(@NonNull GeckoSession session) {
                GeckoSession.ContentDelegate.super.onCloseRequest(session);
            }

            @Override
            public void onFullScreen(@NonNull GeckoSession session, boolean fullScreen) {
                GeckoSession.ContentDelegate.super.onFullScreen(session, fullScreen);
            }

            @Override
            public void onContextMenu(@NonNull GeckoSession session, int screenX, int screenY, @NonNull ContextElement element) {
                GeckoSession.ContentDelegate.super.onContextMenu(session, screenX, screenY, element);
            }

            @Override
            public void onCrash(@NonNull GeckoSession session) {
                GeckoSession.ContentDelegate.super.onCrash(session);
            }

            @Override
            public void onFirstComposite(@NonNull GeckoSession session) {
                GeckoSession.ContentDelegate.super.onFirstComposite(session);
            }

            @Override
            public void onFirstContentfulPaint(@NonNull GeckoSession session) {
                GeckoSession.ContentDelegate.super.onFirstContentfulPaint(session);
            }

            @Override
            public void onWebAppManifest(@NonNull GeckoSession session, @NonNull JSONObject manifest) {
                GeckoSession.ContentDelegate.super.onWebAppManifest(session, manifest);
            }

            @Override
            public void onExternalResponse(@NonNull GeckoSession session, @NonNull WebResponse response) {
                Log.d(TAG, "onExternalResponse: webResponseInfo: " + response.uri);
            }

            @Override
            public void onTitleChange(@NonNull GeckoSession session, @Nullable String title) {
                GeckoSession.ContentDelegate.super.onTitleChange(session, title);
            }

            @Override
            public void onFocusRequest(@NonNull GeckoSession session) {
                Log.d(TAG, "onFocusRequest: ");
            }

            @Override
            public GeckoResult<SlowScriptResponse> onSlowScript( GeckoSession session, @NonNull String scriptFileName) {
                Log.d(TAG, "onSlowScript: ");
                return null;
            }

            @Override
            public void onMetaViewportFitChange(@NonNull GeckoSession session, @NonNull String viewportFit) {
                GeckoSession.ContentDelegate.super.onMetaViewportFitChange(session, viewportFit);
            }

            @Override
            public void onPaintStatusReset(@NonNull GeckoSession session) {
                GeckoSession.ContentDelegate.super.onPaintStatusReset(session);
            }

            @Override
            public void onPointerIconChange(@NonNull GeckoSession session, @NonNull PointerIcon icon) {
                GeckoSession.ContentDelegate.super.onPointerIconChange(session, icon);
            }

            @Override
            public void onShowDynamicToolbar(@NonNull GeckoSession session) {
                GeckoSession.ContentDelegate.super.onShowDynamicToolbar(session);
            }

            @Override
            public void onKill(@NonNull GeckoSession session) {
                GeckoSession.ContentDelegate.super.onKill(session);
            }
        };


        mGeckoSession.setContentDelegate(contentDelegate);

        // Requires setFullscreenEventListener to have been called before the view was created.
        if (station.videoPlayer != null && fullscreenEventListener != null) {
            fullscreenExtension = new FullscreenExtension(getActivity(), mGeckoSession, station.videoPlayer, fullscreenEventListener);
        }

        if (station.elementActions != null) {
            // Element actions need only the station's action data.
            elementActionsExtension = new ElementActionsExtension(getActivity(), mGeckoSession, station.elementActions);
        } else {
            Log.d(TAG, "initializeWebview: station.elementActions == null");
        }


        // The page load is chained on this result, so it starts only after Gecko reports the
        // session's user agent.
        GeckoResult<String> userAgent = mGeckoSession.getUserAgent();

        mGeckoSession.getSettings().setDisplayMode(GeckoSessionSettings.DISPLAY_MODE_BROWSER);

        userAgent.then(new GeckoResult.OnValueListener<String, Object>() {
            @Nullable
            @Override
            public GeckoResult<Object> onValue(@Nullable String value) throws Throwable {
                if (getActivity() != null) {
                    // The hide is posted to the UI thread, since views may only change there;
                    // loadUri is called straight from the callback.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebview.setVisibility(View.GONE);
                        }
                    });
                }


                // Loads even when the activity is gone; only the hide is skipped then.
                mGeckoSession.loadUri(station.url);
                return null;
            }
        });

        // Both delegates receive this fragment, whose getters expose the session, the view and the
        // progress bar.
        mGeckoSession.setContentDelegate(new ContentDelegate(this));
        mGeckoSession.setProgressDelegate(new ProgressDelegate(this));



    }

    @Override
    public void fullscreen(boolean isFullscreen) {
        // Forwards to the extension, which exists only under the conditions checked in
        // initializeWebview.
        if (fullscreenExtension != null) {
            fullscreenExtension.fullscreen(isFullscreen);
        }
    }

    public GeckoSession getGeckoSession() {
        return mGeckoSession;
    }

    public GeckoView getWebview() {
        return mWebview;
    }

    @Override
    public void reload() {
        if (mGeckoSession != null) {
            // Reloads through the session, which onCreateView creates.
            mGeckoSession.reload();
        }
    }

    public ProgressBar getProgressBar() {
        // Null until onCreateView has run.
        return mProgressBar;
    }

    private void loadJs(String js) {
    }

}
