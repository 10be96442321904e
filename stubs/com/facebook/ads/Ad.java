/* Stand-in for Meta Audience Network's Ad: the ad servers can't be had here.
 * The app never reads an ad's details; it only receives one in the ad events. */
package com.facebook.ads;

public interface Ad {
}
