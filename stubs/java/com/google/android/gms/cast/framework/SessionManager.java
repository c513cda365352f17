// Stand-in for the Cast framework's SessionManager; startSession() plays the part of picking the device in the route chooser.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressWarnings({"rawtypes", "unchecked"})
public class SessionManager {

    private final CastContext castContext;
    private final List<SessionManagerListener> listeners = new ArrayList<SessionManagerListener>();
    private CastSession currentSession;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    // Ignores sessionClass. The Cast SDK passes each listener only sessions of the class it was
    // added with.
    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /** Connects to the receiver: starting, then started, with the cast state going CONNECTING then CONNECTED. */
    public void startSession() {
        if (currentSession != null) {
            return;
        }
        CastSession session = new CastSession(UUID.randomUUID().toString());
        castContext.setCastState(CastState.CONNECTING);
        // Starting and started both fire within this call. The Cast SDK reports them separately,
        // as the device connects.
        for (SessionManagerListener listener : new ArrayList<SessionManagerListener>(listeners)) {
            listener.onSessionStarting(session);
        }
        currentSession = session;
        castContext.setCastState(CastState.CONNECTED);
        for (SessionManagerListener listener : new ArrayList<SessionManagerListener>(listeners)) {
            listener.onSessionStarted(session, session.getSessionId());
        }
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener listener : new ArrayList<SessionManagerListener>(listeners)) {
            listener.onSessionEnding(session);
        }
        currentSession = null;
        castContext.setCastState(CastState.NOT_CONNECTED);
        for (SessionManagerListener listener : new ArrayList<SessionManagerListener>(listeners)) {
            listener.onSessionEnded(session, 0);
        }
    }
}
