/*
 * Adapts the Cast framework's session lifecycle callbacks to a single EventListener method.
 * Started, resumed and ended sessions all forward the session to onNewCastSession. The starting,
 * ending, suspended and failure callbacks do nothing.
 */
package com.tv.live.deutsches.fernsehen.chromecast;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

public class MySessionManagerListener implements SessionManagerListener<CastSession> {
    private final EventListener eventListener;

    public MySessionManagerListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * The ended session itself is passed on, not null, so a receiver tracking the current session
     * has to check its connection state.
     */
    @Override
    public void onSessionEnded(CastSession session, int error) {
        eventListener.onNewCastSession(session);
    }

    @Override
    public void onSessionResumed(CastSession session, boolean wasSuspended) {
        eventListener.onNewCastSession(session);
    }

    @Override
    public void onSessionStarted(CastSession session, String sessionId) {
        eventListener.onNewCastSession(session);
    }

    @Override
    public void onSessionEnding(CastSession session) {
    }

    @Override
    public void onSessionResumeFailed(CastSession session, int error) {
    }

    @Override
    public void onSessionResuming(CastSession session, String sessionId) {
    }

    @Override
    public void onSessionStartFailed(CastSession session, int error) {
    }

    @Override
    public void onSessionStarting(CastSession session) {
    }

    @Override
    public void onSessionSuspended(CastSession session, int reason) {
    }

    /**
     * Receives every session reported as started, resumed or ended, with no way to tell which of
     * the three it was.
     */
    public interface EventListener {
        void onNewCastSession(CastSession castSession);
    }
}
