/*
 * Lets the user browse in a WebView until they reach a page worth registering as a custom TV
 * station, then sends that page to the server. A StationToAdd from the launching intent drives the
 * screen. Its url is the start page, its userAgent and js adjust the WebView, and its
 * customUserEntry flag chooses between a name-entry dialog and a plain yes/no confirmation.
 * onPageStarted records the current address in actualUrl, shows the add bar on savable pages and
 * schedules a delayed confirmation. Confirming posts a Station built from the WebView's current
 * address through TVServerApi.customStation and, on success, opens ChannelActivity and finishes.
 */
package com.tv.live.deutsches.fernsehen.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.safedk.android.utils.Logger;
import com.tv.live.deutsches.fernsehen.R;
import com.tv.live.deutsches.fernsehen.models.Station;
import com.tv.live.deutsches.fernsehen.models.StationToAdd;
import com.tv.live.deutsches.fernsehen.serverconnector.TVServerApi;
import com.tv.live.deutsches.fernsehen.utilitys.BaseUtility;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class AddStationActivity extends AppCompatActivity {

    private static final String TAG = "AddStationActivityLogs";

    /**
     * new Handler() binds to the looper of the thread that constructs the activity, which is the
     * main thread, so mRunnable later runs on the UI thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    private WebView mWebview;


    private StationToAdd stationToAdd;
    /**
     * onPageStarted sets this before it posts mRunnable, so the runnable always sees a real page
     * address rather than this empty start value.
     */
    private String actualUrl = "";
    /**
     * These two flags only ever go from true to false, on the first Google page and on the first
     * other page outside R.string.LIVE_url; nothing else reads them here.
     */
    private Boolean mLogGoogleSearch = true;
    private Boolean mLogPageVisit = true;
    private AlertDialog.Builder alertDialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.live_activity_add_station);
        // A missing extra ends the activity before any view is set up, so all later code can treat
        // stationToAdd as non-null.
        stationToAdd = (StationToAdd) getIntent().getSerializableExtra("stationToAdd");
        if (stationToAdd == null) {
            finish();
            return;
        }
        // Without a preset URL the activity starts on a Google search for the passed keyword. The
        // keyword is URL-encoded, and a null keyword yields the text "null".
        if (stationToAdd.url == null) {
            String query = getIntent().getStringExtra("keyword");
            stationToAdd.url = "https://www.google.com/search?q=" + Uri.encode(query);

        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        mWebview = findViewById(R.id.wv_custom);
        final WebSettings settings = mWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLoadsImagesAutomatically(true);
        if (stationToAdd.userAgent != null) {
            Log.d(TAG, "onCreate: set UA: " + stationToAdd.userAgent);
            settings.setUserAgentString(stationToAdd.userAgent);
        }
        settings.setDisplayZoomControls(false);
        mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Page scripts can call NativeInterface.print(text), which only writes the text to the
        // debug log.
        mWebview.addJavascriptInterface(new JavaBridge(), "NativeInterface");
        if (!TextUtils.isEmpty(stationToAdd.userAgent)) {
            settings.setUserAgentString(stationToAdd.userAgent);
        }
        // One builder serves both the add button and the delayed runnable, and each show() creates
        // a fresh dialog from it.
        alertDialogBuilder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.add_station_dialog_title))
                .setMessage(getString(R.string.add_station_dialog_description))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The slug fills both name fields, and the address is read from the
                        // WebView when the button is pressed, not from actualUrl.
                        Station station = new Station(stationToAdd.slug,
                                stationToAdd.slug,
                                mWebview.getUrl(),
                                true);
                        station.gecko = true;
                        station.userAgent = stationToAdd.userAgent;
                        TVServerApi.customStation(AddStationActivity.this, station, TVServerApi.Method.POST, new TVServerApi.OnServerResponseListener() {
                            @Override
                            public void success(Response response) {
                                try {
                                    // The body can be read only once. Gson returns null for an
                                    // empty body, and the throw below sends that case into the
                                    // same error toast as a parse failure.
                                    String json = response.body().string();
                                    Log.d(TAG, "customStation: json: " + json);
                                    Station station = new Gson().fromJson(json, Station.class);
                                    if (station == null) {
                                        throw new Exception("station == null");
                                    }
                                    Log.d(TAG, "customStation: URL: " + station.url);
                                    Intent intent = new Intent(getApplicationContext(), ChannelActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("station", station);
                                    intent.putExtras(bundle);
                                    // The station opened here is the one the server returned, so
                                    // its url may differ from the address that was sent.
                                    startActivityChecked(AddStationActivity.this, intent);
                                    finish();
                                } catch (Exception e) {
                                    Log.e(TAG, "success: ", e);
                                    // apiRequestError posts to the UI thread, so the toast works
                                    // whichever thread invokes these callbacks.
                                    apiRequestError(response, e);
                                }
                            }

                            @Override
                            public void failure(Response response, Exception e) {
                                apiRequestError(response, e);
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert);

        LinearLayout llAddUrl = findViewById(R.id.ll_add_url);
        Button btnAddUrl = findViewById(R.id.btn_add_url);
        btnAddUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The customUserEntry flag decides which dialog appears: a name prompt for user
                // entries, or the shared yes/no confirmation for everything else.
                if (stationToAdd.customUserEntry) {
                    LayoutInflater inflater = getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.live_custom_url_dialog, null);
                    final EditText editChannelName = dialogView.findViewById(R.id.editChannelName);
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddStationActivity.this)
                            .setTitle(getString(R.string.LIVE_user_entry_link_dialog_title))
                            .setMessage(getString(R.string.LIVE_user_entry_link_dialog_description))
                            .setView(dialogView)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The user-typed name replaces the slug as the first field.
                                    // The field is prefilled with the page title, and nothing here
                                    // rejects an empty name.
                                    Station station = new Station(editChannelName.getText().toString(),
                                            stationToAdd.slug,
                                            mWebview.getUrl(),
                                            true);
                                    station.gecko = true;
                                    station.userAgent = stationToAdd.userAgent;
                                    TVServerApi.customStation(AddStationActivity.this, station, TVServerApi.Method.POST, new TVServerApi.OnServerResponseListener() {
                                        @Override
                                        public void success(Response response) {
                                            // This branch does not read the response body. It
                                            // opens ChannelActivity with the locally built
                                            // station.
                                            Intent intent = new Intent(getApplicationContext(), ChannelActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("station", station);
                                            intent.putExtras(bundle);
                                            startActivityChecked(AddStationActivity.this, intent);
                                            finish();
                                        }

                                        @Override
                                        public void failure(Response response, Exception e) {
                                            apiRequestError(response, e);
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .setIcon(android.R.drawable.ic_dialog_alert);
                    // The title is read when the button is pressed, so the prefill matches the
                    // page showing at that moment.
                    editChannelName.setText(mWebview.getTitle());
                    builder.show();
                } else {
                    alertDialogBuilder.show();
                }
            }
        });

        // At firing time the runnable checks again that this is not a user entry and that
        // actualUrl is still savable. Any exception from show() is swallowed, so a failed show
        // leaves no dialog and no crash.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (mWebview != null) {
                    if (!stationToAdd.customUserEntry) {
                        if (couldSaveUrl(actualUrl)) {
                            try {

                                alertDialogBuilder.show();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        };
        // Of the overrides below, the first three only delegate to the default WebViewClient
        // behaviour.
        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            /**
             * Show the add-url bar on savable pages and offer saving after a delay
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // With true, the cache is cleared on each page start, including files on disk, so
                // pages are always fetched again.
                mWebview.clearCache(true);

                actualUrl = url;
                if (couldSaveUrl(url)) {
                    llAddUrl.setVisibility(View.VISIBLE);
                    if (mRunnable != null && mHandler != null) {
                        // Each savable page start replaces the pending runnable, so quick
                        // navigation offers one dialog. It only checks actualUrl when it fires,
                        // so it offers the dialog for whatever page is current at that moment.
                        mHandler.removeCallbacks(mRunnable);
                        mHandler.postDelayed(mRunnable, 1000 * 15);
                    }
                } else {
                    llAddUrl.setVisibility(View.GONE);
                }


                if (!stationToAdd.customUserEntry) {
                    if (url.startsWith("https://www.google")) {
                        if (mLogGoogleSearch) {
                            mLogGoogleSearch = false;
                        }
                    } else if (!url.startsWith(getString(R.string.LIVE_url))) {
                        if (mLogPageVisit) {
                            mLogPageVisit = false;
                        }
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.setVisibility(View.VISIBLE);
                // The script is injected after every finished load, wrapped in an immediately
                // called function. For example, js "a()" becomes "javascript:(function() {
                // a()})()".
                if (stationToAdd.js != null && !stationToAdd.js.equals("")) {
                    view.loadUrl("javascript:(function() { " + stationToAdd.js + "})()", null);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // WebView calls this for every sub-request on a background thread, so isAdURL must
                // not touch views.
                if (isAdURL(request.getUrl().toString())) {
                    //response that contains nothing
                    ByteArrayInputStream empty = new ByteArrayInputStream("".getBytes());
                    return new WebResourceResponse("text/plain", "utf-8", empty);
                }
                return super.shouldInterceptRequest(view, request);
            }

        });
        // The WebView stays hidden until the first onPageFinished makes it visible.
        mWebview.setVisibility(View.GONE);
        mWebview.loadUrl(stationToAdd.url);
    }

    //the runJS function: pass it your webview reference and the js as a string
    public void runJs(WebView webview, String js) {
        // Uses the same wrapping as the onPageFinished injection, without the space after the
        // opening brace.
        webview.loadUrl("javascript:(function(){" + js + "})()");
    }

    /**
     * Static, so the bridge holds no reference to the activity; its single method only logs.
     */
    private static class JavaBridge {
        @JavascriptInterface
        public void print(String str) {
            Log.d(TAG, "Log: " + str);

        }
    }

    //intercept check
    public Boolean isAdURL(String url) {

        // The list is rebuilt on every call, and matching is by substring on the host only. For
        // example, host "pagead2.googlesyndication.com" matches, while a path containing
        // "googleads" does not.
        List<String> adUrls = new ArrayList<>();
        adUrls.add("adservice.google");
        adUrls.add("googlesyndication.com");
        adUrls.add("googleads");

        if (url == null || url.isEmpty()) {
            return false;
        }

        // A malformed URL throws inside the try block and falls through to false, so the request
        // loads normally.
        try {
            URL urlObject = new URL(url);
            String domainName = urlObject.getHost();
            for (String adUrl : adUrls) {
                if (domainName.contains(adUrl)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }


    /**
     * The response and the exception are not used; the user always sees the same generic error
     * toast.
     */
    private void apiRequestError(Response response, Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AddStationActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean couldSaveUrl(String url) {
        return !url.contains("https://consent") && !url.contains("google.de") && !url.contains("google.com") && !url.contains(stationToAdd.url) && !url.contains("live-tv-programm.com") && !url.startsWith("about:blank");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the callback stops the confirmation from showing while the activity is paused.
        // It is not posted again on resume; only the next savable page start schedules it.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes back in WebView history first. When history is empty it launches the
                // main screen without finishing this activity.
                if (mWebview.canGoBack()) {
                    mWebview.goBack();
                } else {
                    BaseUtility.startMainActivity(getApplicationContext());

                }
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() { // check if go back in webview
        Log.d(TAG, "onBackPressed: actual url: " + mWebview.getUrl());
        // Back moves through WebView history only while the current page is savable. On a Google,
        // consent or start page it leaves for MainActivity, where CLEAR_TOP with SINGLE_TOP reuses
        // an existing instance and closes the activities above it.
        if (mWebview.canGoBack() && couldSaveUrl(mWebview.getUrl())) {
            mWebview.goBack();
        } else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityChecked(AddStationActivity.this, intent);
            finish();
        }
    }

    /**
     * Writes a fixed log line, then starts the intent; a null intent is silently ignored.
     */
    public static void startActivityChecked(AddStationActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/tv/live/deutsches/fernsehen/activities/AddStationActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
