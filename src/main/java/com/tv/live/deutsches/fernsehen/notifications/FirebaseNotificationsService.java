/*
 * Firebase messaging service that stores the FCM token, registers it with the server, and turns
 * data messages into system notifications. A token arrives through onNewToken or through
 * setCurrentFMSToken, which fetches it on demand; both hand it to saveFMSToken, which writes it to
 * the preference file named by app_name and then calls TVServerApi.createOrUpdateUser.
 * onMessageReceived reports a RECEIVED event and builds a tap intent when the message has an id
 * and URL, and posts a notification when it has a title and body.
 */
package com.tv.live.deutsches.fernsehen.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tv.live.deutsches.fernsehen.R;
import com.tv.live.deutsches.fernsehen.activities.MainActivity;
import com.tv.live.deutsches.fernsehen.serverconnector.TVServerApi;
import com.tv.live.deutsches.fernsehen.utilitys.BaseUtility;

import okhttp3.Response;

public class FirebaseNotificationsService extends FirebaseMessagingService {

    public static final String MAIN_ACTIVITY = "main";
    public static final String ADD_STATION_ACTIVITY = "addstation";
    public static final String CHANNEL_ACTIVITY = "channel";
    private static final String TAG = "FirebaseNotifications";
    /**
     * Keys within that preference file; getFMSToken reads the token key, and getUserID reads and
     * fills the user id key.
     */
    private static final String SHARED_PREF_FMS_TOKEN = "fms_token";
    private static final String SHARED_PREF_USER_ID = "user_id";

    public FirebaseNotificationsService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * While TVServerApi.creatingUser() reports true, the new token is neither stored nor sent from
     * here; otherwise it is saved with no callback.
     */
    @Override
    public void onNewToken(String token) {
        if (!TVServerApi.creatingUser()) {
            saveFMSToken(this, token, null);
        }
    }

    /**
     * commit() returns only once the write is done, so the token is in the preferences before
     * createOrUpdateUser runs with the caller's callback, which is null when the call comes from
     * onNewToken.
     */
    private static void saveFMSToken(Context context, String token, TVServerApi.OnStringReceived onStringReceived) {
        Log.d(TAG, "saveFMSToken: ");
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SHARED_PREF_FMS_TOKEN, token);
        editor.commit();
        TVServerApi.createOrUpdateUser(context, onStringReceived);
    }

    /**
     * Only data payloads are handled, and an empty one does nothing. The two blocks are
     * independent: id and URL without title and body are tracked but show nothing, and title and
     * body without id or URL show a notification that opens nothing when tapped.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            PendingIntent pendingIntent = null;

            // Channel id made from the package name plus a fixed suffix; before API 26 the builder
            // ignores it.
            String notificationChannelId = getPackageName() + ".LIVETV_NOTIFICATION_ID";

            if (remoteMessage.getData().containsKey("notification_id") && remoteMessage.getData().containsKey("notification_url")) {
                String notificationId = remoteMessage.getData().get("notification_id");
                // The tracking outcome is only logged and does not affect whether the notification
                // is built.
                TVServerApi.trackNotificationEvent(this, TVServerApi.NotificationEvent.RECEIVED, notificationId, new TVServerApi.OnServerResponseListener() {
                    @Override
                    public void success(Response response) {
                        Log.d(TAG, "trackNotificationEvent: success: ");
                    }

                    @Override
                    public void failure(Response response, Exception exception) {
                        String message = TVServerApi.failureToString(response, exception);
                        Log.e(TAG, "trackNotificationEvent: failure: " + message);
                    }
                });
                Log.d(TAG, "onMessageReceived: notification_id: " + notificationId);
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("url", remoteMessage.getData().get("notification_url"));
                intent.putExtra("notification_id", notificationId);
                // CANCEL_CURRENT replaces any earlier pending intent with the same request code,
                // so the newest extras are used; from API 23 FLAG_IMMUTABLE is added, as newer
                // Android versions require a mutability flag.
                int pendingIntentFlag = PendingIntent.FLAG_CANCEL_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingIntentFlag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                }
                pendingIntent = PendingIntent.getActivity(this, 0, intent, pendingIntentFlag);
            }

            if (remoteMessage.getData().containsKey("title") && remoteMessage.getData().containsKey("body")) {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext(), notificationChannelId);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Without a manager nothing is shown, though the RECEIVED event has already been
                // requested.
                if (notificationManager == null) {
                    return;
                }

                Uri defaultSoundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                int color = Color.argb(255, 0, 0, 0);

                // Before API 26 these settings take effect directly: the light blinks red 3000 ms
                // on and 3000 ms off, and auto-cancel removes the notification once tapped.
                notificationBuilder.setContentTitle(remoteMessage.getData().get("title"))
                        .setContentText(remoteMessage.getData().get("body"))
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(color)
                        .setSound(defaultSoundUri)
                        .setLights(Color.RED, 3000, 3000)
                        .setAutoCancel(true)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

                // Vibration stays on unless a vibrate key is present with a value other than
                // "true" in any case or exactly "1": "TRUE" vibrates, "0" or "yes" does not, and a
                // missing key vibrates.
                boolean vibrateNotification = true;
                if (remoteMessage.getData().containsKey("vibrate") && !(remoteMessage.getData().get("vibrate").toLowerCase().equals("true") || remoteMessage.getData().get("vibrate").equals("1"))) {
                    vibrateNotification = false;
                }

                if (vibrateNotification) {
                    // The first value is the wait before vibrating, so the device waits 500 ms,
                    // then vibrates twice for 500 ms with a 500 ms pause between.
                    long[] vibrate = new long[]{500, 500, 500, 500, 500};
                    notificationBuilder.setVibrate(vibrate);
                }

                if (pendingIntent != null) {
                    notificationBuilder.setContentIntent(pendingIntent);
                }

                // From API 26 the channel's sound, light and vibration settings win over the
                // builder's and stay as first created, so a message without vibration goes to a
                // channel of its own; the channel is created before notify so the notification is
                // not dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelId = vibrateNotification ? notificationChannelId : notificationChannelId + "_NO_VIBRATION";
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, "LiveTV", NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.enableLights(true);
                    notificationChannel.setVibrationPattern(new long[]{500, 500, 500, 500, 500});
                    notificationChannel.enableVibration(vibrateNotification);
                    notificationManager.createNotificationChannel(notificationChannel);
                    notificationBuilder.setChannelId(channelId);
                }

                // The fixed id of 1 makes each new notification replace one still shown instead of
                // stacking.
                notificationManager.notify(1, notificationBuilder.build());
            }
        }
    }

    /**
     * Returns null until saveFMSToken has stored a token.
     */
    public static String getFMSToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return preferences.getString(SHARED_PREF_FMS_TOKEN, null);
    }

    /**
     * The id is created once from BaseUtility.getAndroidIDHash and stored, so later calls return
     * the stored value; if that hash is null, putString removes the key and the next call tries
     * again.
     */
    public static String getUserID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        String id = preferences.getString(SHARED_PREF_USER_ID, null);
        if (id == null) {
            SharedPreferences.Editor editor = preferences.edit();
            id = BaseUtility.getAndroidIDHash(context);
            editor.putString(SHARED_PREF_USER_ID, id);
            editor.commit();
        }
        return id;
    }

    /**
     * Returns at once, and the completion listener runs later on the main thread; on failure the
     * error is only logged and onStringReceived is never called, and unlike onNewToken there is no
     * creatingUser check.
     */
    public static void setCurrentFMSToken(final Context context, final TVServerApi.OnStringReceived onStringReceived) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        String token = task.getResult();
                        saveFMSToken(context, token, onStringReceived);
                    }
                });
    }

    /**
     * Posting to the main looper lets this be called from any thread, such as the worker thread on
     * which onMessageReceived runs.
     */
    public static void toast(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
