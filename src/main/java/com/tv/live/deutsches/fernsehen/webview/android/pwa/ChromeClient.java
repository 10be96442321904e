/*
 * WebChromeClient subclass that overrides nothing, so every default behavior applies.
 */
package com.tv.live.deutsches.fernsehen.webview.android.pwa;

import android.webkit.WebChromeClient;

public class ChromeClient extends WebChromeClient {
}
