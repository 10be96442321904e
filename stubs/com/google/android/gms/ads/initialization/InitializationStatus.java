/* Stand-in for the Google Mobile Ads SDK's InitializationStatus: the ad servers can't be had here.
 * The app never reads it; it only marks that initialisation completed. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
