/* Stand-in for AppLovin's AppLovinSdkConfiguration: the ad servers can't be had here.
 * The app never reads it; it only marks that initialisation completed. */
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
