/* Stand-in for the Cast framework's SessionManager: play-services-cast-framework and a Cast
 * receiver can't be had here. It starts and ends sessions with the stand-in receiver (there is
 * only ever one device, always reachable) and tells its listeners and the CastContext's cast state
 * listeners about it, synchronously on the caller's thread. */
package com.google.android.gms.cast.framework;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private static final String TAG = "SessionManager";

    private final CastContext castContext;
    private final List<Registration> registrations = new ArrayList<>();
    private CastSession currentSession;
    private int sessionCount;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    /**
     * Adds a listener for sessions of the given class; adding the same pair twice has no effect.
     */
    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (listener == null) {
            return;
        }
        for (Registration registration : registrations) {
            if (registration.listener == listener && registration.sessionClass == sessionClass) {
                return;
            }
        }
        registrations.add(new Registration(listener, sessionClass));
    }

    public <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.listener == listener && registration.sessionClass == sessionClass) {
                registrations.remove(i);
            }
        }
    }

    /**
     * The connected session, or null when there is none.
     */
    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /**
     * Connects to the stand-in receiver: the state goes CONNECTING, listeners hear
     * onSessionStarting, the session connects, the state goes CONNECTED and listeners hear
     * onSessionStarted. Does nothing while a session is already connected. This is what the cast
     * button set up by {@link CastButtonFactory} calls when tapped.
     */
    public void startSession() {
        // The SDK has no argument-less startSession; its sessions start when a device is picked.
        if (currentSession != null) {
            Log.d(TAG, "startSession: already connected");
            return;
        }
        final CastSession session = new CastSession("stand-in-session-" + (++sessionCount));
        currentSession = session;
        castContext.setCastState(CastState.CONNECTING);
        dispatch(session, listener -> listener.onSessionStarting(session));
        session.setConnected(true);
        castContext.setCastState(CastState.CONNECTED);
        Log.d(TAG, "startSession: started " + session.getSessionId());
        dispatch(session, listener -> listener.onSessionStarted(session, session.getSessionId()));
    }

    /**
     * Ends the current session, if any: listeners hear onSessionEnding, playback is stopped when
     * stopCasting is true, the session disconnects, the state goes NOT_CONNECTED and listeners hear
     * onSessionEnded.
     */
    public void endCurrentSession(boolean stopCasting) {
        final CastSession session = currentSession;
        if (session == null) {
            return;
        }
        dispatch(session, listener -> listener.onSessionEnding(session));
        if (stopCasting && session.getRemoteMediaClient() != null) {
            session.getRemoteMediaClient().stop();
        }
        session.setConnected(false);
        currentSession = null;
        castContext.setCastState(CastState.NOT_CONNECTED);
        Log.d(TAG, "endCurrentSession: ended " + session.getSessionId());
        dispatch(session, listener -> listener.onSessionEnded(session, 0));
    }

    /**
     * Calls every listener registered for the session's class. Works on a copy, so listeners may
     * remove themselves while being called.
     */
    @SuppressWarnings("unchecked")
    private void dispatch(CastSession session, ListenerCall call) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.sessionClass.isInstance(session)) {
                call.on((SessionManagerListener<CastSession>) registration.listener);
            }
        }
    }

    private interface ListenerCall {
        void on(SessionManagerListener<CastSession> listener);
    }

    private static final class Registration {
        final SessionManagerListener<?> listener;
        final Class<?> sessionClass;

        Registration(SessionManagerListener<?> listener, Class<?> sessionClass) {
            this.listener = listener;
            this.sessionClass = sessionClass;
        }
    }
}
