/* Stand-in for GeckoView's WebResponse: the browser engine can't be had here. Holds the URI of a
 * response the engine hands to ContentDelegate.onExternalResponse. */
package org.mozilla.geckoview;

import androidx.annotation.NonNull;

/**
 * Holds only the URI; GeckoView's WebResponse also carries status, headers and body.
 */
public class WebResponse {

    /** The URI the response came from. */
    public final String uri;

    public WebResponse(@NonNull String uri) {
        this.uri = uri;
    }
}
