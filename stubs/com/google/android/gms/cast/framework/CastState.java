/* Stand-in for the Cast framework's CastState: play-services-cast-framework and a Cast receiver
 * can't be had here. Only the state constants the app and the stand-in receiver use. */
package com.google.android.gms.cast.framework;

/**
 * The connection states a {@link CastStateListener} hears.
 */
public final class CastState {

    public static final int NO_DEVICES_AVAILABLE = 1;
    public static final int NOT_CONNECTED = 2;
    public static final int CONNECTING = 3;
    public static final int CONNECTED = 4;

    private CastState() {
    }
}
