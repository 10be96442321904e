package com.tv.live.deutsches.fernsehen.webview.gecko.channel.extensions;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tv.live.deutsches.fernsehen.interfaces.FullscreenEventListener;
import com.tv.live.deutsches.fernsehen.models.VideoPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.geckoview.GeckoSession;

/**
 * Built-in extension (assets/extensions/fullscreen/) that makes the station's player element fill
 * the page.
 * <p>
 * App to script: {"type":"settings", "querySelector", "playerDependencyQs",
 * "autoStartFullscreen", "jsPlay", "jsPause"} on connect, and {"type":"fullscreen",
 * "active":bool} on request.
 * Script to app: {"type":"fullscreenAvailable" | "closeFullscreenAvailable" | "fullscreenActive",
 * "value":bool}, each passed to the same-named FullscreenEventListener call (possibly off the UI
 * thread).
 */
public class FullscreenExtension extends BuiltInExtension {

    private static final String TAG = "FullscreenExtension";

    /** Asset folder and native-app name. */
    public static final String NAME = "fullscreen";

    static final String TYPE_SETTINGS = "settings";
    static final String TYPE_FULLSCREEN = "fullscreen";
    static final String TYPE_FULLSCREEN_AVAILABLE = "fullscreenAvailable";
    static final String TYPE_CLOSE_FULLSCREEN_AVAILABLE = "closeFullscreenAvailable";
    static final String TYPE_FULLSCREEN_ACTIVE = "fullscreenActive";

    private final VideoPlayer mVideoPlayer;
    private final FullscreenEventListener mListener;

    public FullscreenExtension(Activity activity, GeckoSession session, VideoPlayer videoPlayer,
                               FullscreenEventListener listener) {
        super(activity, session, NAME);
        mVideoPlayer = videoPlayer;
        mListener = listener;
        // install() comes last so mVideoPlayer and mListener are set before onConnected can run.
        install();
    }

    /** Asks the page to make the player fill it (true) or to give it back (false). */
    public void fullscreen(boolean active) {
        // When no page script is connected, send drops the request; it is not kept for the next
        // page.
        send(message(TYPE_FULLSCREEN, "active", active));
    }

    @Override
    void onConnected() {
        // Starts as a type-only message, since a null key adds no field; the player fields follow.
        JSONObject settings = message(TYPE_SETTINGS, null, null);
        try {
            // A null value leaves its key out; a JSON error skips this and later fields, but the
            // settings are still sent.
            settings.put("querySelector", mVideoPlayer.querySelector);
            settings.put("playerDependencyQs", mVideoPlayer.playerDependencyQs);
            settings.put("autoStartFullscreen", mVideoPlayer.autoStartFullscreen);
            settings.put("jsPlay", mVideoPlayer.jsPlay);
            settings.put("jsPause", mVideoPlayer.jsPause);
        } catch (JSONException e) {
            Log.e(TAG, "onConnected: ", e);
        }
        send(settings);
    }

    @Override
    void onMessage(@NonNull JSONObject message) {
        // A missing type ends in the default branch; a missing value reads as false.
        String type = message.optString(KEY_TYPE);
        boolean value = message.optBoolean("value");
        Log.d(TAG, "onMessage: " + type + ": " + value);
        switch (type) {
            case TYPE_FULLSCREEN_AVAILABLE:
                // Called on whatever thread delivered the port message, so listeners post their
                // own UI work.
                mListener.fullscreenAvailable(value);
                break;
            case TYPE_CLOSE_FULLSCREEN_AVAILABLE:
                mListener.closeFullscreenAvailable(value);
                break;
            case TYPE_FULLSCREEN_ACTIVE:
                mListener.fullscreenActive(value);
                break;
            default:
                Log.w(TAG, "onMessage: unknown message " + message);
        }
    }
}
