/*
 * Implementers receive session lifecycle events with the Session concerned; connection-level
 * events carry only an error code, host and detail, a key, or nothing.
 */
package app.remote.input;

import com.brinelix.fcc.Session;

/**
 * Callbacks of SessionService: a session opened, closing or closed, its connection lost, a request
 * to share the screen, and an error loading the connection info.
 */
public interface SessionServiceListener {

    public void onConnectionInfoError(int error, String host, String detail);



    public void onSessionClosing(Session session);

    public void onSessionClosed(Session session);

    public void onSessionOpened(Session session);

    public void onAskToShareScreen(int key);

    public void onConnectionLost();
}
