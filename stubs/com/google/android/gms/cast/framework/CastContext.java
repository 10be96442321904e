/* Stand-in for the Cast framework's CastContext: play-services-cast-framework and a Cast receiver
 * can't be had here. Holds the SessionManager of the stand-in receiver and the cast state
 * listeners. */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no getCastState, unlike the SDK.
 */
public class CastContext {

    private static final String TAG = "CastContext";

    private static CastContext sharedInstance;

    private final Context appContext;
    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastStateListener> castStateListeners = new ArrayList<>();
    // The stand-in receiver is always reachable, so there is always a device.
    private int castState = CastState.NOT_CONNECTED;

    private CastContext(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * One instance per application. A new application object (as each Robolectric test gets)
     * gets a fresh instance, so no session or listener leaks from one test into the next.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Replaced when the application object differs; the SDK keeps one instance per process.
        if (sharedInstance == null || sharedInstance.appContext != appContext) {
            sharedInstance = new CastContext(appContext);
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void addCastStateListener(CastStateListener listener) {
        if (listener != null && !castStateListeners.contains(listener)) {
            castStateListeners.add(listener);
        }
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    /**
     * Records the new state and tells the listeners, if it changed.
     */
    void setCastState(int newState) {
        if (newState == castState) {
            return;
        }
        castState = newState;
        Log.d(TAG, "cast state: " + newState);
        for (CastStateListener listener : new ArrayList<>(castStateListeners)) {
            listener.onCastStateChanged(newState);
        }
    }
}
