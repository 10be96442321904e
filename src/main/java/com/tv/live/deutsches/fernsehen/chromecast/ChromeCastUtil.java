/*
 * Starts playback of a station or a prebuilt MediaInfo on a Cast session, and ends that session.
 * The Station overload builds its MediaInfo through VideoProvider and hands it to the MediaInfo
 * overload. That overload registers a one-shot status callback before it issues the load request.
 * Disconnecting stops remote playback first and then ends the current session through the shared
 * CastContext.
 */
package com.tv.live.deutsches.fernsehen.chromecast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.tv.live.deutsches.fernsehen.models.Station;

public class ChromeCastUtil {

    private static final String TAG = "ChromeCastUtil";

    /**
     * Returns false only when the session has no media client. True means the load was requested,
     * not that playback started.
     */
    public static boolean startStream(final Activity activity, CastSession castSession, MediaInfo mediaInfo, final boolean autoplay, final boolean startControlsActivity) {
        final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return false;
        }

        // Registered before load so the status update that follows the load is not missed. The
        // callback unregisters itself on the first update, so each call opens the controls
        // activity at most once.
        remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
            @Override
            public void onStatusUpdated() {
                if (startControlsActivity) {
                    Intent intent = new Intent(activity, ExpandedControlsActivity.class);
                    activity.startActivity(intent);
                }
                remoteMediaClient.unregisterCallback(this);
            }
        });
        remoteMediaClient.load(new MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setAutoplay(autoplay)
                .build());

        return true;
    }

    /**
     * The title, name, description and image URL are mapped, with the image URL filling both image
     * slots. Duration is null and the stream is marked live. Any exception while building returns
     * false and leaves the session untouched.
     */
    public static boolean startStream(Activity activity, CastSession castSession, Station station, boolean autoplay, boolean startControlsActivity) {
        MediaInfo mediaInfo;
        try {
            mediaInfo = VideoProvider.buildMediaInfo(
                    station.title, station.name, station.description, null,
                    station.streamUrl, station.mimeType, station.imageURL, station.imageURL, true
            );
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return startStream(activity, castSession, mediaInfo, autoplay, startControlsActivity);
    }

    public static void disconnectChromeCast(Context context, CastSession castSession) {
        try {
            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            if (remoteMediaClient == null) {
                return;
            }
            // Without a media client the method returns early and the session stays open. Passing
            // true to endCurrentSession also asks the receiver to stop casting. Errors are logged,
            // not thrown.
            remoteMediaClient.stop();
            CastContext.getSharedInstance(context).getSessionManager().endCurrentSession(true);
        } catch (Exception e) {
            Log.e(TAG, "disconnectChromeCast: ", e);
        }
    }
}
