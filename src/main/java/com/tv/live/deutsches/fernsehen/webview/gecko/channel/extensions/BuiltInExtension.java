package com.tv.live.deutsches.fernsehen.webview.gecko.channel.extensions;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tv.live.deutsches.fernsehen.manager.GeckoManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.WebExtension;

/**
 * A web extension shipped in the app's assets under extensions/NAME/ (id NAME@ID_DOMAIN) whose
 * content script connects to the app under the native-app name NAME. Installs through
 * GeckoManager's runtime, registers on the session, and passes the port's JSON messages (objects
 * with a "type" field) to the subclass. Subclasses call install() at the end of their constructor.
 */
public abstract class BuiltInExtension {

    private static final String TAG = "BuiltInExtension";

    static final String ASSETS_LOCATION = "resource://android/assets/extensions/";
    static final String ID_DOMAIN = "tv.live.deutsches.fernsehen";
    /** Field every message carries, in both directions. */
    static final String KEY_TYPE = "type";

    private final Activity mActivity;
    private final GeckoSession mSession;
    private final String mName;
    /**
     * Written by the port callbacks and read by send, which may run on other threads; null while
     * no script is connected.
     */
    private volatile WebExtension.Port mPort;

    BuiltInExtension(Activity activity, GeckoSession session, String name) {
        mActivity = activity;
        mSession = session;
        mName = name;
    }

    /** Installs the extension on the shared runtime and registers for its content script. */
    void install() {
        // Without a runtime the extension never installs, so no port connects and send always
        // returns false.
        GeckoRuntime runtime = GeckoManager.getInstance().getGeckoRuntime();
        if (runtime == null) {
            Log.e(TAG, "install: " + mName + ": no Gecko runtime");
            return;
        }
        runtime.getWebExtensionController()
                .ensureBuiltIn(ASSETS_LOCATION + mName + "/", mName + "@" + ID_DOMAIN)
                .then(extension -> {
                    Log.d(TAG, "install: " + mName + " installed");
                    // Registered on this session only, under the native-app name mName that the
                    // content script connects to.
                    mSession.getWebExtensionController()
                            .setMessageDelegate(extension, mMessageDelegate, mName);
                    // The chained result is not needed, so null completes it.
                    return null;
                });
    }

    /** The content script connected on a new page; send it what it needs. */
    abstract void onConnected();

    /** A message from the content script. */
    abstract void onMessage(@NonNull JSONObject message);

    /** Sends message to the content script on the UI thread; false when it is not connected. */
    boolean send(JSONObject message) {
        // Read once into a local, so a disconnect between the check and the post cannot turn the
        // posted call into a null dereference.
        WebExtension.Port port = mPort;
        if (port == null) {
            Log.d(TAG, "send: " + mName + " not connected, dropped " + message);
            return false;
        }
        // true means posted, not delivered.
        mActivity.runOnUiThread(() -> port.postMessage(message));
        return true;
    }

    /** A message of the given type with one more field; key may be null for none. */
    static JSONObject message(String type, String key, Object value) {
        // On a JSON error (e.g. a NaN value) the message is returned with the fields set before
        // it.
        JSONObject message = new JSONObject();
        try {
            message.put(KEY_TYPE, type);
            if (key != null) {
                message.put(key, value);
            }
        } catch (JSONException e) {
            Log.e(TAG, "message: ", e);
        }
        return message;
    }

    private final WebExtension.PortDelegate mPortDelegate = new WebExtension.PortDelegate() {
        @Override
        public void onPortMessage(@NonNull Object message, @NonNull WebExtension.Port port) {
            JSONObject json = null;
            // Either a parsed object or a JSON string becomes a JSONObject; anything else is
            // logged and dropped.
            if (message instanceof JSONObject) {
                json = (JSONObject) message;
            } else if (message instanceof String) {
                try {
                    json = new JSONObject((String) message);
                } catch (JSONException e) {
                    Log.w(TAG, "onPortMessage: " + mName + ": not JSON: " + message);
                }
            }
            if (json == null) {
                Log.w(TAG, "onPortMessage: " + mName + ": ignored " + message);
                return;
            }
            onMessage(json);
        }

        @Override
        public void onDisconnect(@NonNull WebExtension.Port port) {
            Log.d(TAG, "onDisconnect: " + mName);
            // Only the current port is cleared, so a late disconnect of an older port leaves a
            // newer connection in place.
            if (mPort == port) {
                mPort = null;
            }
        }
    };

    private final WebExtension.MessageDelegate mMessageDelegate = new WebExtension.MessageDelegate() {
        @Override
        public void onConnect(@NonNull WebExtension.Port port) {
            Log.d(TAG, "onConnect: " + mName);
            // The port delegate is set before mPort and onConnected, so replies to what
            // onConnected sends are not missed.
            port.setDelegate(mPortDelegate);
            // A new connection, such as on the next page, replaces the previous port.
            mPort = port;
            onConnected();
        }
    };
}
