/* Stand-in for the Cast framework's CastSession: play-services-cast-framework and a Cast receiver
 * can't be had here. A session with the stand-in receiver, started and ended by the stand-in
 * SessionManager; while connected it hands out its RemoteMediaClient. */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {

    private final String sessionId;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private boolean connected;

    CastSession(String sessionId) {
        this.sessionId = sessionId;
    }

    String getSessionId() {
        return sessionId;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The media client of this session, or null once the session is no longer connected.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        return connected ? remoteMediaClient : null;
    }
}
