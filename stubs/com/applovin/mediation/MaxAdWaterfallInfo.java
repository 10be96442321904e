/* Stand-in for AppLovin MAX's MaxAdWaterfallInfo: the ad servers can't be had here.
 * The responses of the ad networks asked during a load. */
package com.applovin.mediation;

import java.util.List;

public class MaxAdWaterfallInfo {
    private final List<MaxNetworkResponseInfo> networkResponses;

    public MaxAdWaterfallInfo(List<MaxNetworkResponseInfo> networkResponses) {
        this.networkResponses = networkResponses;
    }

    public List<MaxNetworkResponseInfo> getNetworkResponses() {
        return networkResponses;
    }
}
