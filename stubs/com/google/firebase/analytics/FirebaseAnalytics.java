/* Stand-in for Firebase Analytics: Firebase's analytics server can't be had here.
 * A logged event is written to the log instead, with its parameters. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * Logs e.g. "logEvent: play {channel=ard, source=list}", parameters sorted by key.
     */
    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("{");
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                if (text.length() > 1) {
                    text.append(", ");
                }
                text.append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, "logEvent: " + name + " " + text.append('}'));
    }
}
