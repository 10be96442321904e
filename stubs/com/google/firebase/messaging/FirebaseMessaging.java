/* Stand-in for Firebase Cloud Messaging's FirebaseMessaging: Firebase's messaging server can't be
 * had here. The registration token is made up once per process, at random. */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging sInstance;

    /**
     * New per process; the SDK's persists across restarts.
     */
    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    /**
     * A completed task holding this process's token; the same token every time.
     */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
