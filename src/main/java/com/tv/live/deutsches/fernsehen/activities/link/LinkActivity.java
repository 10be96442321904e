/*
 * Opens a page in a WebView that it builds in code and uses as the whole screen, without a layout
 * file. The page reaches LinkInternJavabridge as the global object "Android". The up button
 * finishes the activity and returns to whatever opened it.
 */
package com.tv.live.deutsches.fernsehen.activities.link;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.tv.live.deutsches.fernsehen.utilitys.BaseUtility;
import com.tv.live.deutsches.fernsehen.webview.android.channel.javabridge.LinkInternJavabridge;

/**
 * Shows the page of the extra "URL" inside the app, with an up button. With the boolean extra
 * "args" the URL first gets the user's token and the app version.
 */
public class LinkActivity extends AppCompatActivity {

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String url = getIntent().getStringExtra("URL");
        if (getIntent().getBooleanExtra("args", false)) {
            // Without the flag the URL is loaded exactly as passed.
            url = BaseUtility.appendQueryParamsToURL(this, url);
        }

        WebView webview = new WebView(this);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.addJavascriptInterface(new LinkInternJavabridge(this), "Android");
        // A plain WebViewClient keeps followed links inside this WebView.
        webview.setWebViewClient(new WebViewClient());
        setContentView(webview);
        webview.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the action bar gives its up button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
