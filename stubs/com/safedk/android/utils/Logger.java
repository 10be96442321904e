/* Stand-in for SafeDK's Logger: SafeDK is an ad SDK's build-time instrumentation that is not
 * served anywhere. The calls it left in the app only log, so this writes them to android.util.Log. */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "SafeDK";

    /**
     * Logs a message. The instrumented calls write "tag|text", e.g. "SafeDK-Special|SafeDK: Call>
     * ..."; the part before the first '|' becomes the log tag.
     */
    public static void d(String message) {
        int bar = message.indexOf('|');
        if (bar > 0) {
            Log.d(message.substring(0, bar), message.substring(bar + 1));
        } else {
            Log.d(TAG, message);
        }
    }
}
