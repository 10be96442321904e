/* Stand-in for GeckoView's SlowScriptResponse: the browser engine can't be had here. Only the type
 * is used, as the result of ContentDelegate.onSlowScript. */
package org.mozilla.geckoview;

public enum SlowScriptResponse {
    STOP,
    CONTINUE
}
