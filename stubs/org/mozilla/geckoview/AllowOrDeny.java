/* Stand-in for GeckoView's AllowOrDeny: the browser engine can't be had here. The answer a
 * navigation delegate gives to a load request. */
package org.mozilla.geckoview;

public enum AllowOrDeny {
    ALLOW,
    DENY
}
