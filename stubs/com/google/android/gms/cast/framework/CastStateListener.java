/* Stand-in for the Cast framework's CastStateListener: play-services-cast-framework can't be had
 * here. Told by the stand-in CastContext whenever the cast state changes. */
package com.google.android.gms.cast.framework;

public interface CastStateListener {

    /**
     * @param newState one of the {@link CastState} constants
     */
    void onCastStateChanged(int newState);
}
