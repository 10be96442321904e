/* Stand-in for GeckoView's WebExtension: the browser engine can't be had here. An installed
 * extension, the ports its content script opens to the app, and the per-session controller where
 * the app registers a message delegate under a native-app name. A content script "connects" when
 * a page the session loaded stops loading (the script would have run then): the session's
 * controller opens a new Port for each registered delegate and calls its onConnect. */
package org.mozilla.geckoview;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebExtension {

    private static final String TAG = "WebExtension";

    /** The id the extension was installed under. */
    public final String id;
    /** Where the extension's files are, e.g. "resource://android/assets/extensions/x/". */
    public final String location;

    WebExtension(String location, String id) {
        this.location = location;
        this.id = id;
    }

    /** Told when a content script of the extension connects to the app. */
    public interface MessageDelegate {
        default void onConnect(@NonNull Port port) {
        }
    }

    /** Gets what arrives on a port. */
    public interface PortDelegate {
        default void onPortMessage(@NonNull Object message, @NonNull Port port) {
        }

        default void onDisconnect(@NonNull Port port) {
        }
    }

    /** A connection between a content script and the app. */
    public static class Port {

        /** The native-app name the content script connected to. */
        public final String name;

        private PortDelegate mDelegate;
        private boolean mConnected = true;
        private final List<JSONObject> mSentMessages = new ArrayList<>();

        Port(String name) {
            this.name = name;
        }

        /** Sends message to the content script; the stand-in keeps it. */
        public void postMessage(@NonNull JSONObject message) {
            if (!mConnected) {
                Log.w(TAG, "postMessage: port " + name + " is disconnected");
                return;
            }
            mSentMessages.add(message);
        }

        public void setDelegate(@Nullable PortDelegate delegate) {
            mDelegate = delegate;
        }

        /** Closes the port from the app's side; later messages go nowhere. */
        public void disconnect() {
            mConnected = false;
        }

        /** Stand-in only: the messages the app posted on this port, oldest first. */
        @NonNull
        public List<JSONObject> getSentMessages() {
            return Collections.unmodifiableList(new ArrayList<>(mSentMessages));
        }

        /**
         * Stand-in only: delivers message as the content script would, to the port's delegate on
         * the calling thread.
         */
        public void deliverFromContentScript(@NonNull Object message) {
            if (!mConnected) {
                Log.w(TAG, "deliverFromContentScript: port " + name + " is disconnected");
                return;
            }
            if (mDelegate != null) {
                mDelegate.onPortMessage(message, this);
            }
        }

        /** The page that held the content script went away. */
        void closeFromPage() {
            if (!mConnected) {
                return;
            }
            mConnected = false;
            if (mDelegate != null) {
                mDelegate.onDisconnect(this);
            }
        }
    }

    /** A session's message delegates and the ports of its current page, by native-app name. */
    public static class SessionController {

        private final Map<String, MessageDelegate> mDelegates = new LinkedHashMap<>();
        private final Map<String, Port> mPorts = new LinkedHashMap<>();

        SessionController() {
        }

        /**
         * Registers delegate for the extension's content scripts that connect to nativeApp (the
         * stand-in keys by nativeApp alone); null removes it.
         */
        public synchronized void setMessageDelegate(@NonNull WebExtension extension,
                                                    @Nullable MessageDelegate delegate,
                                                    @NonNull String nativeApp) {
            if (delegate == null) {
                mDelegates.remove(nativeApp);
            } else {
                mDelegates.put(nativeApp, delegate);
            }
        }

        /** Stand-in only: the port opened to nativeApp on the current page, or null. */
        @Nullable
        public synchronized Port getPort(@NonNull String nativeApp) {
            return mPorts.get(nativeApp);
        }

        /** A page stopped loading: old ports close, each registered delegate gets a new one. */
        void onPageLoaded() {
            Map<String, MessageDelegate> delegates;
            List<Port> old;
            synchronized (this) {
                old = new ArrayList<>(mPorts.values());
                mPorts.clear();
                delegates = new LinkedHashMap<>(mDelegates);
            }
            for (Port port : old) {
                port.closeFromPage();
            }
            for (Map.Entry<String, MessageDelegate> entry : delegates.entrySet()) {
                Port port = new Port(entry.getKey());
                synchronized (this) {
                    mPorts.put(entry.getKey(), port);
                }
                entry.getValue().onConnect(port);
            }
        }

        /** The session closed: every port closes. */
        void onClose() {
            List<Port> old;
            synchronized (this) {
                old = new ArrayList<>(mPorts.values());
                mPorts.clear();
            }
            for (Port port : old) {
                port.closeFromPage();
            }
        }
    }
}
