/* Stand-in for the Cast framework's RemoteMediaClient: play-services-cast-framework and a Cast
 * receiver can't be had here. It plays nothing; it keeps what was loaded on the stand-in receiver
 * and reports a status update to its callbacks, posted on the main thread, after each load and
 * stop. */
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    private static final String TAG = "RemoteMediaClient";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<>();
    private MediaLoadRequestData loaded;

    /**
     * Created by the stand-in CastSession.
     */
    public RemoteMediaClient() {
    }

    public void registerCallback(Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * Keeps the request as what the receiver now plays, then posts a status update.
     */
    public void load(MediaLoadRequestData loadRequestData) {
        // Returns void; the SDK's load returns a PendingResult.
        loaded = loadRequestData;
        Log.d(TAG, "load: " + (getMediaInfo() != null ? getMediaInfo().getContentId() : null));
        postStatusUpdate();
    }

    /**
     * Forgets what was loaded, then posts a status update.
     */
    public void stop() {
        // Likewise void, where the SDK's stop returns a PendingResult.
        loaded = null;
        Log.d(TAG, "stop");
        postStatusUpdate();
    }

    /**
     * What the receiver plays, or null when nothing is loaded.
     */
    public MediaInfo getMediaInfo() {
        return loaded != null ? loaded.getMediaInfo() : null;
    }

    /**
     * Callbacks are called from a copy of the list, so one may unregister itself while called.
     */
    private void postStatusUpdate() {
        mainHandler.post(() -> {
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onStatusUpdated();
            }
        });
    }

    /**
     * Only onStatusUpdated; the SDK's Callback has more methods.
     */
    public abstract static class Callback {
        /**
         * Called on the main thread after what the receiver plays has changed.
         */
        public void onStatusUpdated() {
        }
    }
}
