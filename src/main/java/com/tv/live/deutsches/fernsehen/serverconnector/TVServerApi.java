/*
 * Talks to the app's backend over HTTP with OkHttp. It finds the API and frontend base URLs
 * through a router service, registers or updates the device user to obtain an API token, and then
 * sends events, purchases, stream activity and custom station changes. The base URLs are kept in
 * the static FRONTEND_URL and API_URL fields, which getPWAUrl fills and several calls read. Calls
 * that read API_URL directly therefore depend on the router having answered first. The token and a
 * user-created flag are stored in SharedPreferences named after the app, and each request goes out
 * asynchronously through makeRequest, whose listeners run on OkHttp's background thread.
 */
package com.tv.live.deutsches.fernsehen.serverconnector;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.tv.live.deutsches.fernsehen.BuildConfig;
import com.tv.live.deutsches.fernsehen.R;
import com.tv.live.deutsches.fernsehen.models.Station;
import com.tv.live.deutsches.fernsehen.models.User;
import com.tv.live.deutsches.fernsehen.notifications.FirebaseNotificationsService;
import com.tv.live.deutsches.fernsehen.utilitys.AppTargetUtil;
import com.tv.live.deutsches.fernsehen.utilitys.BaseUtility;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVServerApi {

    private static final String TAG = "TVServerApi";

    /**
     * Set by getPWAUrl from the router's frontend_url. While it is null, getDefaultPwaUrl builds a
     * versioned default host instead.
     */
    public static String  FRONTEND_URL;
    /**
     * Set by getPWAUrl from backend_url. Once it is set, getApiEndpoint returns it at once, while
     * customStation, quitStream and postCurrentPurchasedItems read it without asking the router.
     */
    public static String  API_URL;

    /**
     * SharedPreferences key for the token that the user endpoint returns. The same literal is the
     * query parameter name that buildUrl sends.
     */
    private static final String API_TOKEN          = "api_token";
    /**
     * SharedPreferences key for the flag that processUserResponse sets after a token has been
     * stored.
     */
    private static final String SHARED_PREF_USER_CREATED = "user_created";

    /**
     * Default router host for getPWAUrl; the system property tv.router.url overrides it.
     */
    private static final String GET_PWA_ROUTE_ENDPOINT = "https://router.live-tv-programm.com";
    /**
     * Used only in the fallback API URL that getApiEndpoint returns when the router lookup fails,
     * which gives the path suffix /v1.
     */
    private static final int    API_VERSION            = 1;

    public static String buildUrl(Context context, String url, String endpoint) {

        Map<String, String> params = new HashMap<>();
        params.put("v", BaseUtility.getVersionCode(context));
        params.put("vname", BaseUtility.getVersionName(context));
        params.put("api_token", getApiToken(context));
        params.put("package_id", context.getPackageName());

        // url must be non-null, because split is called on it before any check.
        String[] protocolAndAuthority = url.split("://");

        if (protocolAndAuthority.length != 2) {
            return null;
        }

        Uri.Builder builder = new Uri.Builder()
                .scheme(protocolAndAuthority[0])
                .encodedAuthority(protocolAndAuthority[1])
                .appendEncodedPath(endpoint);

        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        return builder.build().toString();
    }

    public static String getDefaultPwaUrl() {
        if (TVServerApi.FRONTEND_URL != null) {
            return FRONTEND_URL;
        } else {
            return "https://v" + AppTargetUtil.getWebVersion() + "." + getFrontendDomain();
        }
    }

    /**
     * Maps the build's app target to its frontend domain. An unknown target is logged and the
     * process ends with System.exit(1); the empty return after it only satisfies the return type.
     */
    private static String getFrontendDomain() {
        BaseUtility.AppTarget appTarget = BaseUtility.getAppTarget();

        switch (appTarget) {
            case LIVE_TV:
                return "live-tv-programm.com";
            case GAGA_TV:
                return "live-tv-kostenlos.com";
            default:
                Log.d(TAG, "getFrontendDomain: unknown app target: " + BuildConfig.APP_TARGET);
                System.exit(1);
                return "";
        }
    }

    /**
     * Hands the callback the cached API_URL at once, on the caller's thread; otherwise it asks the
     * router and passes on its backend URL from OkHttp's thread. A router failure is only logged,
     * and the callback still gets onSuccess with the fixed URL ending in /v1, so this method never
     * calls the callback's onFailure.
     */
    private static void getApiEndpoint(Context context, OnStringReceived onStringReceived) {
        if (API_URL != null) {
            onStringReceived.onSuccess(API_URL);
        } else {
            getPWAUrl(context, new RoutesResultsListener() {
                @Override
                public void onSuccess(String apiUrl, String frontendUrl) {
                    onStringReceived.onSuccess(apiUrl);
                }

                @Override
                public void onFailure(String error) {
                    Log.e(TAG, "onFailure: " + error);
                    onStringReceived.onSuccess("https://api.live-tv-programm.com/v" + API_VERSION);
                }
            });
        }
    }

    /**
     * Builds a new client on every call, with 15-second connect, write and read timeouts. A
     * request that exceeds one of them reaches the listener's failure with a null response.
     */
    private static OkHttpClient getHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Returns null until processUserResponse has stored a token from a user response.
     */
    public static String getApiToken(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return sharedPref.getString(API_TOKEN, null);
    }

    /**
     * commit() writes synchronously, so the token is saved before processUserResponse marks the
     * user as created.
     */
    private static void setApiToken(Context context, String token) {
        SharedPreferences          sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor   edit       = sharedPref.edit();
        edit.putString(API_TOKEN, token);
        edit.commit();
    }

    public static String getUserToken(Context context) {
        return getAppUser(context).apiToken;
    }

    /**
     * POSTs the purchased item ids as {"subscriptions": [...]} to user/subscriptions, with the
     * stored token as Bearer. It uses API_URL as it stands, without asking the router first.
     */
    public static void postCurrentPurchasedItems(Context context, List<String> items, OnServerResponseListener onServerResponseListener) {

        final String url     = buildUrl(context, API_URL, "user/subscriptions");
        JSONObject   json    = new JSONObject();
        JSONArray    jsItems = new JSONArray();
        for (String item : items) {
            jsItems.put(item);
        }
        // If building the JSON fails, the error goes to failure with a null response and nothing
        // is sent.
        try {
            json.put("subscriptions", jsItems);
        } catch (JSONException e) {
            onServerResponseListener.failure(null, e);
            return;
        }

        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/json; charset=utf-8");
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // getBytes() uses the platform default charset, which on Android is UTF-8,
                // matching the declared content type.
                sink.write(json.toString().getBytes());
            }
        };

        Request request = new Request.Builder()
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + getUserToken(context))
                .post(body)
                .url(url)
                .build();

        makeRequest(request, onServerResponseListener);
    }

    /**
     * Processes the string received from the server side and returns
     * the api token, or null if it could not be processed.
     */
    private static String processUserResponse(Context context, Response response) {
        try {
            // Reading the body consumes it, so this has to run inside the listener before
            // makeRequest closes the response.
            String body = response.body().string();
            // A body that is empty or is not valid JSON ends in the catch below and gives null.
            User   user = new Gson().fromJson(body, User.class);
            Log.d(TAG, "processUserResponse: token received: " + (user.apiToken != null));
            // Settings sent by the server are saved even when the response carries no token.
            if (user.settings != null) {
                user.settings.saveSettings(context);
            }
            // A response without a token keeps the stored token and user_created as they are,
            // and the caller is told the call failed.
            if (user.apiToken == null) {
                return null;
            }
            setApiToken(context, user.apiToken);
            // The user is marked as created only after the token has been stored.
            setUserCreated(context, true);
            return user.apiToken;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Always targets the production host (or the tv.api.url setting) rather than API_URL. A
     * non-null params map is changed in place: "slug" is added to the caller's map.
     */
    public static void getStation(Context context, String slug, Map<String, String> params, OnResultsListener<Station> onResultsListener) {
        // The base comes from the tv.api.url system property and defaults to the production host;
        // addPathSegments adds "station" after it.
        HttpUrl.Builder urlBuilder = HttpUrl.get(System.getProperty("tv.api.url", "https://api.live-tv-programm.com"))
                .newBuilder().addPathSegments("station");
        if (params == null) {
            params = new HashMap<>();
        }
        // A "slug" already in params is overwritten by the argument.
        params.put("slug", slug);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        URL url = urlBuilder.build().url();

        // Only the user's apiToken is used here, for the Authorization header.
        User user = getAppUser(context);

        Request request = new Request.Builder()
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + user.apiToken)
                .get()
                .url(url)
                .build();

        // Errors reading the body and errors parsing the JSON both reach onFailure. A body that
        // parses to JSON null is passed to onSuccess as a null station.
        makeRequest(request, new OnServerResponseListener() {
            @Override
            public void success(Response response) {

                try {
                    String json = response.body().string();
                    Log.d(TAG, "getStation: success: json: " + json);
                    Station station;
                    try {
                        station = new Gson().fromJson(json, Station.class);
                    } catch (Exception e) {
                        onResultsListener.onFailure(e);
                        return;
                    }
                    onResultsListener.onSuccess(station);
                } catch (IOException e) {
                    e.printStackTrace();
                    onResultsListener.onFailure(e);
                }
            }

            @Override
            public void failure(Response response, Exception e) {
                // For non-2xx replies e is null, so onFailure receives null.
                onResultsListener.onFailure(e);
            }
        });
    }

    /**
     * Resolves the API base and then sends a PUT with an empty body to notification/<event>/<id>;
     * for example, CLICKED with id 42 gives notification/clicked/42. The listener may be null.
     * getApiEndpoint always ends in onSuccess, so the onFailure below only logs.
     */
    public static void trackNotificationEvent(Context context, NotificationEvent event, String notificationId, OnServerResponseListener onServerResponseListener) {
        getApiEndpoint(context, new OnStringReceived() {
            @Override
            public void onSuccess(String apiUrl) {
                final String url = buildUrl(context, apiUrl, "notification/" + event.name + "/" + notificationId);
                if (url == null) {
                    if (onServerResponseListener != null) {
                        onServerResponseListener.failure(null, new Exception("url == null"));
                    }
                    return;
                }

                User user = getAppUser(context);

                RequestBody body = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse("application/json; charset=utf-8");
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        // An empty string gives a zero-length body, because OkHttp requires a body
                        // object for PUT.
                        sink.write("".getBytes());
                    }
                };

                Request request = new Request.Builder()
                        .header("Accept", "application/json")
                        .header("Content-Type", "application/json")
                        .put(body)
                        .header("Authorization", "Bearer " + user.apiToken)
                        .url(url)
                        .build();

                makeRequest(request, onServerResponseListener);
            }

            @Override
            public void onFailure(String error) {
                Log.e(TAG, "onFailure: notificationClicked: " + error);
            }
        });
    }

    /**
     * customStation handles only POST and DELETE; PUT and GET are reported as not allowed.
     */
    public enum Method {POST,PUT,DELETE, GET};

    /**
     * Adds (POST) or removes (DELETE) a user-defined stream for a station at user/custom_url,
     * sending its name, slug and url as JSON. It fails at once with a null response when API_URL
     * is unset or buildUrl returns null. The stored token goes only in the api_token query
     * parameter from buildUrl, and no Authorization header is set.
     */
    public static void customStation(Context context, Station station, Method method, OnServerResponseListener onServerResponseListener){

        if (API_URL == null) {
            onServerResponseListener.failure(null, new Exception("API_URL empty"));
            return;
        }
        final String url = buildUrl(context, API_URL, "user/custom_url");
        if (url == null) {
            onServerResponseListener.failure(null, new Exception("url == null"));
            return;
        }

        JsonObject json = new JsonObject();
        json.addProperty("name", station.name);
        json.addProperty("station_slug", station.slug);
        json.addProperty("url", station.url);

        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/json; charset=utf-8");
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.write(json.toString().getBytes());
            }
        };

        Request.Builder builder = new Request.Builder()
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .url(url);

        Request request;
        if (method == Method.POST) {
            request = builder.post(body).build();
        } else if (method == Method.DELETE) {
            // DELETE carries the same JSON body as POST.
            request = builder.delete(body).build();
        } else {
            onServerResponseListener.failure(null, new Exception("Method not allowed"));
            return;
        }
        makeRequest(request, onServerResponseListener);

    }

    /**
     * Reports that the user stopped watching the given station with an empty PUT to
     * activity/quit-stream/<stationId>, for example activity/quit-stream/7. It does nothing when
     * API_URL is unset, and both outcomes go to a listener that ignores them.
     */
    public static void quitStream(Context context, int stationId) {
        if (API_URL == null) {
            return;
        }

        final String url = buildUrl(context, API_URL, "activity/quit-stream/" + stationId);
        if (url == null) {
            Log.e(TAG, "quitStream: url == null");
            return;
        }

        User user = getAppUser(context);

        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/json; charset=utf-8");
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Zero-length body; OkHttp needs a body object for PUT.
                sink.write(new byte[0]);
            }
        };

        Request request = new Request.Builder()
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + user.apiToken)
                .put(body)
                .url(url)
                .build();

        makeRequest(request, new OnServerResponseListener() {
            @Override
            public void success(Response response) {

            }

            @Override
            public void failure(Response response, Exception e) {

            }
        });
    }

    /**
     * Resolves the API base and then POSTs {"type": eventType, "value": jsEventBody} to
     * user/event, with the stored token as Bearer. A JSON error is reported to the listener with a
     * null response, if the listener is not null.
     */
    public static void postEvent(Context context, String eventType, JSONObject jsEventBody, OnServerResponseListener onServerResponseListener) {
        getApiEndpoint(context, new OnStringReceived() {
            @Override
            public void onSuccess(String apiUrl) {
                final String url = buildUrl(context, apiUrl, "user/event");
                User         user = getAppUser(context);

                JSONObject jsonRequestBody = new JSONObject();
                try {
                    jsonRequestBody.put("type", eventType);
                    jsonRequestBody.put("value", jsEventBody);
                } catch (JSONException e) {
                    if (onServerResponseListener != null) {
                        onServerResponseListener.failure(null, e);
                    }
                    return;
                }

                RequestBody body = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse("application/json; charset=utf-8");
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        sink.write(jsonRequestBody.toString().getBytes());
                    }
                };

                // body.toString() is the RequestBody object's default string, not the JSON, so the
                // JSON itself does not appear in this log.
                Log.d(TAG, "post event: endpoint: " + url + ", request body: " + body.toString());

                Request request = new Request.Builder()
                        .header("Accept", "application/json")
                        .header("Content-Type", "application/json")
                        .header("Authorization", "Bearer " + user.apiToken)
                        .url(url)
                        .post(body)
                        .build();

                Log.d(TAG, "postEvent: token present: " + (user.apiToken != null));

                makeRequest(request, onServerResponseListener);
            }

            @Override
            public void onFailure(String error) {
                onServerResponseListener.failure(null, new Exception(error));
            }
        });
    }


    /**
     * Set when createOrUpdateUser starts and cleared on each of its outcomes: a token processed,
     * an HTTP or connection failure, or an endpoint failure.
     */
    private static boolean creatingUser = false;

    /**
     * Reports whether a createOrUpdateUser call is still outstanding.
     */
    public static boolean creatingUser(){
        return creatingUser;
    }

    /**
     * POSTs the device user built by getAppUser to the user endpoint. A reply with a token stores
     * it, marks the user as created and passes the token to onSuccess; every other outcome goes to
     * onFailure with an error text. No Authorization header is sent, and onStringReceived may be
     * null.
     */
    public static void createOrUpdateUser(final Context context, final OnStringReceived onStringReceived) {

        creatingUser=true;
        getApiEndpoint(context, new OnStringReceived() {
            @Override
            public void onSuccess(String apiUrl) {

                final String url = buildUrl(context, apiUrl, "user");
                Log.d(TAG, "createOrUpdateUser: endpoint: " + url);

                // The same User is serialized twice: once for the log and once inside writeTo,
                // when the body is sent.
                User user= getAppUser(context);

                RequestBody body = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse("application/json; charset=utf-8");
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        sink.write(user.getJsonObject().toString().getBytes());
                    }
                };

                Request.Builder builder = new Request.Builder()
                        .header("Accept", "application/json")
                        .header("Content-Type", "application/json")
                        .url(url);

                Log.d(TAG, "createOrUpdateUser: request body: " + user.getJsonObject().toString());

                builder.post(body);

                makeRequest(builder.build(), new OnServerResponseListener() {
                    @Override
                    public void success(Response response) {
                        // Cleared before the response is processed, so creatingUser() already
                        // returns false when onStringReceived runs.
                        creatingUser = false;
                        // A 2xx reply without a token the code can read is still reported to the
                        // caller as a failure.
                        String apiToken = processUserResponse(context, response);
                        if (apiToken == null) {
                            if (onStringReceived != null) {
                                onStringReceived.onFailure("apiToken == null");
                            }
                        } else {
                            if (onStringReceived != null) {
                                onStringReceived.onSuccess(apiToken);
                            }
                        }
                    }

                    @Override
                    public void failure(Response response, Exception e) {
                        creatingUser = false;
                        // Builds the error text. An HTTP error gives the status code and then the
                        // body, for example "response code: 500" followed by the body; a
                        // connection error gives the exception message.
                        String error = "";
                        if (response != null) {
                            error = "response code: " + response.code();
                            try {
                                error += "\n" + response.body().string();
                            } catch (IOException e1) {
                                Log.e(TAG, "failure: " + e1.getMessage());
                            }
                        } else if (e != null) {
                            error = "error: " + e.getMessage();
                        }
                        Log.e(TAG, "createOrUpdateUser failure: " + error);
                        if (onStringReceived != null) {
                            onStringReceived.onFailure(error);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                if (onStringReceived != null) {
                    onStringReceived.onFailure(error);
                }
                // Here the flag is cleared after the callback, so creatingUser() still returns
                // true while onFailure runs.
                creatingUser = false;
            }
        });
    }

    /**
     * Callbacks run on OkHttp's background thread, not on the main thread. Connection errors and
     * timeouts arrive with a null response. Non-2xx replies arrive with the response set and a
     * null exception. The listener may be null. The response is closed once the listener
     * returns, so a listener reads its body before returning.
     */
    private static void makeRequest(Request request, final OnServerResponseListener onServerResponseListener) {

        // enqueue returns at once. An exception thrown while the call is being set up reaches the
        // listener synchronously on the caller's thread.
        try {
            getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //called on connection error or timeout
                    Log.e(TAG, "Error: " + e.getMessage());
                    if (onServerResponseListener != null) {
                        onServerResponseListener.failure(null, e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    //called on http response, but one could be not successful for example: 500 Internal Server error (to see the response body use
                    //response.body().string())
                    if (response.isSuccessful()) {
                        if (onServerResponseListener != null) {
                            onServerResponseListener.success(response);
                        }
                    } else {
                        if (onServerResponseListener != null) {
                            onServerResponseListener.failure(response, null);
                        }
                    }
                    // Closed whether or not the listener read the body, so the connection is
                    // released.
                    response.close();
                }
            });
        } catch (Exception e) {
            // Log.e needs a non-null message, which is why there is fallback text.
            Log.e("Error request", e.getMessage() == null ? "Exception" : e.getMessage());
            if (onServerResponseListener != null) {
                onServerResponseListener.failure(null, e);
            }
        }
    }

    /**
     * name is the lower-case path segment that trackNotificationEvent uses; it differs from the
     * enum's own name().
     */
    public enum NotificationEvent {
        CLICKED("clicked"),
        RECEIVED("received");

        public final String name;

        NotificationEvent(String name) {
            this.name = name;
        }
    }

    /**
     * Creates a User object with all fields already filled
     */
    private static User getAppUser(Context context) {
        // Built fresh on each call, so it picks up the token as it is stored at that moment.
        return new User(FirebaseNotificationsService.getUserID(context),
                FirebaseNotificationsService.getFMSToken(context),
                TVServerApi.getApiToken(context));
    }

    /**
     * This informs if the user was created on the backend
     */
    public static boolean checkUserCreated(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Stays false until processUserResponse has stored a token.
        return sharedPref.getBoolean(SHARED_PREF_USER_CREATED, false);
    }

    /**
     * Within this class it is only called with true, from processUserResponse.
     */
    private static void setUserCreated(Context context, boolean userCreated) {
        SharedPreferences          sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor   edit       = sharedPref.edit();
        edit.putBoolean(SHARED_PREF_USER_CREATED, userCreated).commit();
    }

    /**
     * Queries the router (the tv.router.url property or the default host) with the usual query
     * parameters and an empty endpoint, and stores frontend_url and backend_url in the static
     * fields. A JSON null leaves the current field value in place. Both fields must end up
     * non-empty for onSuccess.
     */
    public static void getPWAUrl(Context context, RoutesResultsListener routesResultsListener) {

        final String url = buildUrl(context, System.getProperty("tv.router.url", GET_PWA_ROUTE_ENDPOINT), "");
        if (url == null) {
            routesResultsListener.onFailure("url == null");
            return;
        }

        Request request = new Request.Builder().url(url)
                .header("Accept", "application/json")
                .get()
                .build();

        makeRequest(request, new OnServerResponseListener() {
            @Override
            public void success(Response response) {
                try {
                    JsonElement jsonElement = JsonParser.parseString(response.body().string());
                    JsonObject  jsonObject  = jsonElement.getAsJsonObject();
                    // A missing key makes get return null, and the call that follows throws into
                    // the generic catch, which reports a failure.
                    if (!jsonObject.get("frontend_url").isJsonNull()) {
                        FRONTEND_URL = jsonObject.get("frontend_url").getAsString();
                    }
                    if (!jsonObject.get("backend_url").isJsonNull()) {
                        API_URL = jsonObject.get("backend_url").getAsString();
                    }
                    // The fields are written before this check. A reply with a backend_url but a
                    // null frontend_url, when FRONTEND_URL is still unset, therefore sets API_URL
                    // even though the listener gets onFailure.
                    if (API_URL == null || API_URL.equals("") || FRONTEND_URL == null || FRONTEND_URL.equals("")) {
                        routesResultsListener.onFailure("some url is null");
                    } else {
                        routesResultsListener.onSuccess(API_URL, FRONTEND_URL);
                    }
                } catch (JsonSyntaxException e) {
                    routesResultsListener.onFailure("JsonSyntaxException: " + e.getMessage());
                } catch (Exception e) {
                    routesResultsListener.onFailure("processUserResponse: " + e.getMessage());
                }
            }

            @Override
            public void failure(Response response, Exception e) {
                routesResultsListener.onFailure(failureToString(response, e));
            }
        });
    }

    /**
     * Turns a failed call into text. A reply gives its code and the Response's toString, which
     * holds the status line data and not the body; otherwise it gives the exception message, and
     * otherwise a fixed text.
     */
    public static String failureToString(Response response, Exception e) {
        if (response != null) {
            return "Response code: " + response.code() + ", body:\n" + response.toString();
        } else if (e != null) {
            return "Error response: " + e.getMessage();
        } else {
            return "Response failure";
        }
    }

    /**
     * Uses API_URL as the encoded path, adds the endpoint as one further segment and the params as
     * the query. appendPath encodes its argument, so "user/event" becomes "user%2Fevent". params
     * must be non-null.
     */
    private String getBackendUrl(String endpoint, Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder().encodedPath(API_URL);

        builder.appendPath(endpoint);

        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    /**
     * String outcome, used for createOrUpdateUser's token and getApiEndpoint's base URL.
     */
    public interface OnStringReceived {
        void onSuccess(String result);

        void onFailure(String error);
    }

    /**
     * Typed outcome for getStation. onFailure may receive null for non-2xx replies.
     */
    public interface OnResultsListener<T> {
        void onSuccess(T result);

        void onFailure(Throwable error);
    }

    /**
     * Raw OkHttp outcome; makeRequest sets the threading and null rules.
     */
    public interface OnServerResponseListener {
        void success(Response response);

        void failure(Response response, Exception e);
    }

    /**
     * Router outcome from getPWAUrl. onSuccess gets both URLs, and both are non-empty.
     */
    public interface RoutesResultsListener {
        void onSuccess(String apiUrl, String frontendUrl);

        void onFailure(String errorText);
    }
}
