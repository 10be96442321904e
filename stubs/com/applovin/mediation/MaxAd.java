/* Stand-in for AppLovin MAX's MaxAd: the ad servers can't be had here.
 * The app never reads an ad's details; it only receives one in the ad events. */
package com.applovin.mediation;

public interface MaxAd {
}
