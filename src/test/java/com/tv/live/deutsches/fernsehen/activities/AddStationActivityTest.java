/*
 * Tests the add-station flow against the shared backend: the main screen's "Android" bridge
 * receives an addStation call, the intent it starts builds AddStationActivity, the confirm dialog
 * is accepted, and the test then checks both the ChannelActivity start and the custom stations
 * stored for the app's user. Every test begins with TestSupport.freshStart, so no singleton or
 * static field carries over from an earlier test. The refused-save case skips the main screen
 * entirely and builds the activity from a hand-made intent.
 */
package com.tv.live.deutsches.fernsehen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.tv.live.deutsches.fernsehen.R;
import com.tv.live.deutsches.fernsehen.TestSupport;
import com.tv.live.deutsches.fernsehen.models.Station;
import com.tv.live.deutsches.fernsehen.models.StationToAdd;
import com.tv.live.deutsches.fernsehen.serverconnector.TVServerApi;
import com.tv.live.deutsches.fernsehen.webview.android.pwa.javabridge.Javabridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AddStationActivityTest {

    /**
     * The same server serves every test in the run; its store keeps the users and their custom
     * stations, which the assertions read directly.
     */
    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() {
        // Must run before any activity is built, because freshStart clears the static fields and
        // singletons those activities read on creation.
        backend = TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
    }

    /** The front end asks the main screen to add the station, which opens AddStationActivity. */
    private AddStationActivity openFromFrontEnd(String stationToAdd) {
        // The front end has to be loaded before the bridge is read, since loadedUrl waits until
        // the WebView has loaded a URL and the "Android" interface is taken from that WebView.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.loadedUrl(main);
        WebView webview = main.findViewById(R.id.webview);
        ((Javabridge) shadowOf(webview).getJavascriptInterface("Android")).addStation(stationToAdd);
        // The bridge call only queues a started intent on the application shadow. The intent is
        // taken here and the queue is cleared, so that awaitOpenedChannel later sees only the
        // ChannelActivity start.
        Intent intent = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        // Built from the captured intent so the activity receives exactly the extras the main
        // screen attached.
        return Robolectric.buildActivity(AddStationActivity.class, intent).setup().get();
    }

    private static AlertDialog clickAddStation(AddStationActivity activity) {
        activity.findViewById(R.id.btn_add_url).performClick();
        // getLatestDialog returns the dialog shown most recently, so this relies on the add button
        // being the last thing to open one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Station awaitOpenedChannel() {
        // The ChannelActivity start only happens once the backend has answered on OkHttp's
        // threads, so the main looper keeps running until a start is queued.
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), intent.getComponent().getClassName());
        return (Station) intent.getSerializableExtra("station");
    }

    @Test
    public void savesThePageAndOpensTheStationTheBackendAnswered() {
        AddStationActivity activity = openFromFrontEnd(
                "{\"slug\":\"mein-tv\",\"label\":\"Mein TV\",\"url\":\"https://example.net/live\"}");
        // The positive button sends the save request; nothing is asserted until the channel opens.
        clickAddStation(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Station station = awaitOpenedChannel();
        assertEquals("https://example.net/live", station.url);
        // The opened station carries the slug as its title and the submitted URL unchanged.
        assertEquals("mein-tv", station.title);
        // The station is stored under its slug for the user whose token the app holds.
        assertTrue(backend.store().userByToken(TVServerApi.getApiToken(app)).getCustomStations().containsKey("mein-tv"));
        // After handing off to the channel, the add screen finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customUserEntryIsSavedUnderTheNameTheUserGives() {
        // With custom_user_entry set, the dialog offers the editChannelName field that the test
        // fills in below.
        AddStationActivity activity = openFromFrontEnd("{\"slug\":\"eigener-sender\",\"label\":\"Eigener Sender\","
                + "\"url\":\"https://example.com/\",\"custom_user_entry\":true}");
        AlertDialog dialog = clickAddStation(activity);
        ((EditText) dialog.findViewById(R.id.editChannelName)).setText("Mein Sender");
        // The name is read when the positive button is pressed, so it has to be set before the
        // click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Mein Sender", awaitOpenedChannel().name);
        // The backend stores the user-given name in the "name" field of the entry under the slug,
        // not the label from the front end.
        assertEquals("Mein Sender", backend.store().userByToken(TVServerApi.getApiToken(app))
                .getCustomStations().get("eigener-sender").get("name").getAsString());
    }

    @Test
    public void refusedSaveShowsTheErrorToast() {
        // freshStart leaves API_URL null and no main screen runs in this test, so it is pointed at
        // the backend by hand.
        TVServerApi.API_URL = backend.baseUrl();
        // The extra is built directly with Gson, with only a slug and a URL, and no user is
        // registered beforehand.
        Intent intent = new Intent(app, AddStationActivity.class).putExtra("stationToAdd",
                new Gson().fromJson("{\"slug\":\"mein-tv\",\"url\":\"https://example.net/live\"}", StationToAdd.class));
        AddStationActivity activity = Robolectric.buildActivity(AddStationActivity.class, intent).setup().get();
        clickAddStation(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast appears only after the failed response comes back on another thread, hence the
        // wait.
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // On failure the activity stays open.
        assertFalse(activity.isFinishing());
    }
}
