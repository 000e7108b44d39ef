package app.remote.input;

import com.brinelix.fcc.Session;

/**
 * Callbacks for session creation, joining, start and end, status codes, and messages with an id
 * and icon.
 */
public interface SessionServiceListener {

    public void onMessage(int messageId, String message, String icon);



    public void onSessionCreated2(Session session);

    public void onSessionJoined2(Session session);

    public void onSessionEnded(Session session);

    public void onStatusChanged(int statusCode);

    public void onSessionStarted();
}
