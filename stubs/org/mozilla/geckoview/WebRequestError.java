/* Stand-in for GeckoView's WebRequestError: the browser engine can't be had here. Only the type is
 * used, in NavigationDelegate.onLoadError; the stand-in never fails a load. */
package org.mozilla.geckoview;

/**
 * Empty, unlike GeckoView's WebRequestError, which carries an error code and category.
 */
public class WebRequestError extends Exception {
}
