/*
 * Tests static TVServerApi helpers against the local BackendServer and, for the router lookup, a
 * temporary JDK HttpServer. The static fields API_URL and FRONTEND_URL and the system property
 * tv.router.url are shared state that the tests set and then check or restore.
 */
package com.tv.live.deutsches.fernsehen.serverconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.tv.live.deutsches.fernsehen.TestSupport;
import com.tv.live.deutsches.fernsehen.models.Station;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class TVServerApiTest {

    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void buildUrlNeedsAScheme() {
        // Without a scheme the URL cannot be built, so the result is null.
        assertNull(TVServerApi.buildUrl(app, "127.0.0.1:8080", "user"));
        Uri uri = Uri.parse(TVServerApi.buildUrl(app, "http://127.0.0.1:8080/v1", "user"));
        // The endpoint is added after the base path "/v1", and the package name is attached as
        // package_id.
        assertEquals("/v1/user", uri.getPath());
        assertEquals(app.getPackageName(), uri.getQueryParameter("package_id"));
    }

    @Test
    public void routerAnswerWithoutFrontendUrlFails() throws Exception {
        // Port 0 lets the system pick a free port, read back below.
        HttpServer router = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        router.createContext("/", exchange -> {
            // The answer names a backend but has no frontend URL.
            byte[] body = "{\"backend_url\":\"http://127.0.0.1:1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        router.start();
        // The router lookup reads this property, so it points at the temporary server.
        System.setProperty("tv.router.url", "http://127.0.0.1:" + router.getAddress().getPort());
        AtomicReference<String> error = new AtomicReference<>();
        try {
            TVServerApi.getPWAUrl(app, new TVServerApi.RoutesResultsListener() {
                @Override
                public void onSuccess(String apiUrl, String frontendUrl) {
                    error.set("success");
                }

                @Override
                public void onFailure(String errorText) {
                    error.set(errorText);
                }
            });
            TestSupport.await(() -> error.get() != null);
        } finally {
            // The property and server are restored even if the wait fails, so later tests use the
            // backend again.
            System.setProperty("tv.router.url", backend.baseUrl());
            router.stop(0);
        }
        // The failure text starts with "processUserResponse: " and FRONTEND_URL is left unset.
        assertTrue(error.get(), error.get().startsWith("processUserResponse: "));
        assertNull(TVServerApi.FRONTEND_URL);
    }

    @Test
    public void httpErrorOnUserCreationReportsCodeAndBody() {
        // No handler exists under "/missing", so the user POST gets a 404.
        TVServerApi.API_URL = backend.baseUrl() + "/missing";
        AtomicReference<String> error = new AtomicReference<>();
        TVServerApi.createOrUpdateUser(app, new TVServerApi.OnStringReceived() {
            @Override
            public void onSuccess(String result) {
                error.set("success");
            }

            @Override
            public void onFailure(String errorText) {
                error.set(errorText);
            }
        });
        TestSupport.await(() -> error.get() != null);
        // The error text is "response code: " with the status, a newline, then the response body.
        assertEquals("response code: 404\n{\"error\":\"not found: POST /missing/user\"}", error.get());
        // After the failure, the creating flag is cleared and the user is not marked as created.
        assertFalse(TVServerApi.creatingUser());
        assertFalse(TVServerApi.checkUserCreated(app));
    }

    @Test
    public void customStationNeedsTheApiUrlAndRefusesPutAndGet() {
        Station station = new Station("Mein Sender", "mein-sender", "https://example.net/live", true);
        // Before API_URL is set, the call fails with "API_URL empty".
        assertEquals("API_URL empty", customStationError(station, TVServerApi.Method.POST));
        TVServerApi.API_URL = backend.baseUrl();
        assertEquals("Method not allowed", customStationError(station, TVServerApi.Method.PUT));
        assertEquals("Method not allowed", customStationError(station, TVServerApi.Method.GET));
    }

    private String customStationError(Station station, TVServerApi.Method method) {
        AtomicReference<String> error = new AtomicReference<>();
        TVServerApi.customStation(app, station, method, new TVServerApi.OnServerResponseListener() {
            @Override
            public void success(Response response) {
                error.set("success");
            }

            @Override
            public void failure(Response response, Exception e) {
                error.set(e.getMessage());
            }
        });
        // The result is read right away without waiting, so these failures must be reported
        // synchronously inside customStation.
        return error.get();
    }
}
