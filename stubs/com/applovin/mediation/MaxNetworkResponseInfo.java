/* Stand-in for AppLovin MAX's MaxNetworkResponseInfo: the ad servers can't be had here.
 * One ad network's answer in a waterfall. */
package com.applovin.mediation;

public interface MaxNetworkResponseInfo {
    MaxError getError();
}
