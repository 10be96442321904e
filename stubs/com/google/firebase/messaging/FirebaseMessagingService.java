/* Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: Firebase's messaging server
 * can't be had here, so nothing delivers tokens or messages; subclasses get them only when a caller
 * invokes onNewToken or onMessageReceived itself. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
