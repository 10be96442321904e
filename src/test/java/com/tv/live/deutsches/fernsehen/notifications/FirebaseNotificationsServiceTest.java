/*
 * Tests FirebaseNotificationsService by calling onMessageReceived and onNewToken directly on a
 * service Robolectric sets up. The local BackendServer records notification events and users, and
 * the tests wait for these asynchronous records before asserting.
 */
package com.tv.live.deutsches.fernsehen.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.tv.live.deutsches.fernsehen.TestSupport;
import com.tv.live.deutsches.fernsehen.activities.MainActivity;
import com.tv.live.deutsches.fernsehen.serverconnector.TVServerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FirebaseNotificationsServiceTest {

    private BackendServer backend;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        backend = TestSupport.freshStart();
        notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void receive(Map<String, String> data) {
        // Each call sets up a new service instance.
        Robolectric.setupService(FirebaseNotificationsService.class).onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void messageIsShownAndItsTapOpensAndTracksThePage() {
        String page = backend.baseUrl() + "/app/?news=1";
        receive(Map.of("title", "Neu", "body", "Jetzt live", "notification_id", "42", "notification_url", page));
        // The "received" event reaches the backend asynchronously, so the test waits for it.
        TestSupport.await(() -> backend.store().notificationEvents().contains("received/42"));
        // The notification is posted under id 1, not the message's notification_id of 42.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Neu", notification.extras.getString(Notification.EXTRA_TITLE));

        // The tap intent is read from the PendingIntent and used to start MainActivity, as a real
        // tap would.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // MainActivity loads the notification_url and reports the click to the backend.
        assertEquals(page, TestSupport.loadedUrl(main));
        TestSupport.await(() -> backend.store().notificationEvents().contains("clicked/42"));
    }

    @Test
    public void messageWithoutTitleIsOnlyTracked() {
        receive(Map.of("body", "Jetzt live", "notification_id", "43", "notification_url", backend.baseUrl()));
        TestSupport.await(() -> backend.store().notificationEvents().contains("received/43"));
        // A message without a title is still reported as received, but no notification is posted.
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void newTokenRegistersTheUserWithIt() {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.setupService(FirebaseNotificationsService.class).onNewToken("fms-1");
        // Registration is asynchronous. An API token appears once it finishes, and the stored user
        // holds the new messaging token.
        TestSupport.await(() -> TVServerApi.getApiToken(app) != null);
        assertEquals("fms-1", backend.store().userByToken(TVServerApi.getApiToken(app)).getFmsToken());
    }
}
