package com.tv.live.deutsches.fernsehen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.tv.live.deutsches.fernsehen.R;
import com.tv.live.deutsches.fernsehen.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestSupport.freshStart();
    }

    @Test
    public void firstStartRegistersUserAndLoadsFrontEndWithToken() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webview = activity.findViewById(R.id.webview);
        TestSupport.await(() -> shadowOf(webview).getLastLoadedUrl() != null);
        String url = shadowOf(webview).getLastLoadedUrl();
        System.out.println("loaded " + url);
        assertTrue(url.startsWith(backend.baseUrl() + "/app/?api_token="));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PRIVACY_POLICY_DIALOG"));
    }
}
