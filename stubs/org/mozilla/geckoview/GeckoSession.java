/* Stand-in for GeckoView's GeckoSession: the browser engine can't be had here. A session records
 * the URI it loads and, on the main looper, reports the page's start and then its stop
 * (onPageStart, then onPageStop(true)) to the progress delegate; after the stop the content
 * scripts of registered web extensions connect (see WebExtension). Nothing is rendered and no
 * network is used. */
package org.mozilla.geckoview;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.PointerIcon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public class GeckoSession {

    private static final String TAG = "GeckoSession";

    /** What getUserAgent gives when the settings have no override. */
    public static final String DEFAULT_USER_AGENT =
            "Mozilla/5.0 (Android 15; Mobile; rv:130.0) Gecko/130.0 Firefox/130.0";

    private final GeckoSessionSettings mSettings;
    private final WebExtension.SessionController mWebExtensionController =
            new WebExtension.SessionController();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private GeckoRuntime mRuntime;
    private boolean mOpen;
    private String mCurrentUri;

    private NavigationDelegate mNavigationDelegate;
    private PermissionDelegate mPermissionDelegate;
    private ContentBlocking.Delegate mContentBlockingDelegate;
    private ContentDelegate mContentDelegate;
    private ProgressDelegate mProgressDelegate;

    public GeckoSession() {
        mSettings = new GeckoSessionSettings();
    }

    public void open(@NonNull GeckoRuntime runtime) {
        // A second open is accepted here; GeckoView throws IllegalStateException when the session
        // is already open.
        mRuntime = runtime;
        mOpen = true;
    }

    public boolean isOpen() {
        return mOpen;
    }

    /** Closes the session: pending page events are dropped and extension ports close. */
    public void close() {
        mOpen = false;
        mHandler.removeCallbacksAndMessages(null);
        mWebExtensionController.onClose();
    }

    /** Loads uri: records it, then posts the page's start and stop to the main looper. */
    public void loadUri(@NonNull String uri) {
        if (!mOpen) {
            Log.w(TAG, "loadUri: session is not open, not loading " + uri);
            return;
        }
        mCurrentUri = uri;
        mHandler.post(() -> {
            if (mNavigationDelegate != null) {
                mNavigationDelegate.onLocationChange(this, uri);
            }
            if (mProgressDelegate != null) {
                mProgressDelegate.onPageStart(this, uri);
            }
        });
        mHandler.post(() -> {
            if (mProgressDelegate != null) {
                mProgressDelegate.onPageStop(this, true);
            }
            mWebExtensionController.onPageLoaded();
        });
    }

    /** Loads the current URI again, if there is one. */
    public void reload() {
        if (mCurrentUri != null) {
            loadUri(mCurrentUri);
        }
    }

    /** Stand-in only: the URI last given to loadUri while open, or null. */
    @Nullable
    public String getCurrentUri() {
        return mCurrentUri;
    }

    @NonNull
    public GeckoSessionSettings getSettings() {
        return mSettings;
    }

    /** The user agent override of the settings, or DEFAULT_USER_AGENT; already complete. */
    @NonNull
    public GeckoResult<String> getUserAgent() {
        String override = mSettings.getUserAgentOverride();
        return GeckoResult.fromValue(override != null ? override : DEFAULT_USER_AGENT);
    }

    @NonNull
    public WebExtension.SessionController getWebExtensionController() {
        return mWebExtensionController;
    }

    /**
     * Of this delegate the stub calls only onLocationChange; GeckoView also calls onLoadRequest
     * and the rest.
     */
    public void setNavigationDelegate(@Nullable NavigationDelegate delegate) {
        mNavigationDelegate = delegate;
    }

    /**
     * Stored only: this stub never calls it, while GeckoView asks it when a page requests
     * permissions.
     */
    public void setPermissionDelegate(@Nullable PermissionDelegate delegate) {
        mPermissionDelegate = delegate;
    }

    /**
     * Stored only: this stub never reports blocked or loaded content, which GeckoView does through
     * it.
     */
    public void setContentBlockingDelegate(@Nullable ContentBlocking.Delegate delegate) {
        mContentBlockingDelegate = delegate;
    }

    public void setContentDelegate(@Nullable ContentDelegate delegate) {
        mContentDelegate = delegate;
    }

    @Nullable
    public ContentDelegate getContentDelegate() {
        return mContentDelegate;
    }

    public void setProgressDelegate(@Nullable ProgressDelegate delegate) {
        mProgressDelegate = delegate;
    }

    @Nullable
    public ProgressDelegate getProgressDelegate() {
        return mProgressDelegate;
    }

    public interface NavigationDelegate {

        /** A load the page asks for. */
        class LoadRequest {

            public final String uri;

            public LoadRequest(@NonNull String uri) {
                this.uri = uri;
            }
        }

        @Nullable
        default GeckoResult<AllowOrDeny> onLoadRequest(@NonNull GeckoSession session,
                                                       @NonNull LoadRequest request) {
            return null;
        }

        @Nullable
        default GeckoResult<AllowOrDeny> onSubframeLoadRequest(@NonNull GeckoSession session,
                                                               @NonNull LoadRequest request) {
            return null;
        }

        default void onLocationChange(@NonNull GeckoSession session, @Nullable String url) {
        }

        default void onCanGoBack(@NonNull GeckoSession session, boolean canGoBack) {
        }

        default void onCanGoForward(@NonNull GeckoSession session, boolean canGoForward) {
        }

        @Nullable
        default GeckoResult<GeckoSession> onNewSession(@NonNull GeckoSession session,
                                                       @NonNull String uri) {
            return null;
        }

        @Nullable
        default GeckoResult<String> onLoadError(@NonNull GeckoSession session, @Nullable String uri,
                                                @NonNull WebRequestError error) {
            return null;
        }
    }

    public interface PermissionDelegate {

        /** Answers an Android permission request. */
        interface Callback {
            void grant();
        }

        /** A permission a page asks for. */
        class ContentPermission {

            public static final int VALUE_ALLOW = 1;

            public final String uri;
            public final String thirdPartyOrigin;
            public final int permission;
            public final int value;

            public ContentPermission(@NonNull String uri, @Nullable String thirdPartyOrigin,
                                     int permission, int value) {
                this.uri = uri;
                this.thirdPartyOrigin = thirdPartyOrigin;
                this.permission = permission;
                this.value = value;
            }
        }

        /** A camera or microphone a page asks for; the stand-in has none. */
        class MediaSource {
        }

        /** Answers a media permission request; the stand-in never asks. */
        interface MediaCallback {
        }

        default void onAndroidPermissionsRequest(@NonNull GeckoSession session,
                                                 @Nullable String[] permissions,
                                                 @NonNull Callback callback) {
        }

        @Nullable
        default GeckoResult<Integer> onContentPermissionRequest(@NonNull GeckoSession session,
                                                                @NonNull ContentPermission perm) {
            return null;
        }

        default void onMediaPermissionRequest(@NonNull GeckoSession session, @NonNull String uri,
                                              @Nullable MediaSource[] video,
                                              @Nullable MediaSource[] audio,
                                              @NonNull MediaCallback callback) {
        }
    }

    public interface ContentDelegate {

        /** The element a context menu was asked for on; the stand-in has no pages to point at. */
        class ContextElement {
        }

        default void onCloseRequest(@NonNull GeckoSession session) {
        }

        /** The page entered or left its own fullscreen. */
        default void onFullScreen(@NonNull GeckoSession session, boolean fullScreen) {
        }

        default void onContextMenu(@NonNull GeckoSession session, int screenX, int screenY,
                                   @NonNull ContextElement element) {
        }

        default void onCrash(@NonNull GeckoSession session) {
        }

        default void onFirstComposite(@NonNull GeckoSession session) {
        }

        default void onFirstContentfulPaint(@NonNull GeckoSession session) {
        }

        default void onWebAppManifest(@NonNull GeckoSession session, @NonNull JSONObject manifest) {
        }

        default void onExternalResponse(@NonNull GeckoSession session, @NonNull WebResponse response) {
        }

        default void onTitleChange(@NonNull GeckoSession session, @Nullable String title) {
        }

        default void onFocusRequest(@NonNull GeckoSession session) {
        }

        @Nullable
        default GeckoResult<SlowScriptResponse> onSlowScript(@NonNull GeckoSession session,
                                                             @NonNull String scriptFileName) {
            return null;
        }

        default void onMetaViewportFitChange(@NonNull GeckoSession session,
                                             @NonNull String viewportFit) {
        }

        default void onPaintStatusReset(@NonNull GeckoSession session) {
        }

        default void onPointerIconChange(@NonNull GeckoSession session, @NonNull PointerIcon icon) {
        }

        default void onShowDynamicToolbar(@NonNull GeckoSession session) {
        }

        default void onKill(@NonNull GeckoSession session) {
        }
    }

    public interface ProgressDelegate {

        default void onPageStart(@NonNull GeckoSession session, @NonNull String url) {
        }

        default void onPageStop(@NonNull GeckoSession session, boolean success) {
        }
    }
}
