package app.remote.input;

import com.brinelix.SessionService;

/**
 * Joins a session by id on whichever thread runs it. Arguments are captured at construction and
 * forwarded unchanged to localSession.joinSession.
 */
public class JoinSessionTask implements Runnable {


    public final SessionService service;

    public final int sessionId;

    public final String hostName;

    public final String clientName;

    public final String password;

    public final String token;




    @Override
    public void run() {
        service.localSession.joinSession(sessionId, hostName, clientName, password, token);

    }

    public JoinSessionTask(SessionService service, int sessionId, String hostName, String clientName, String password, String token) {
        this.service = service;
        this.sessionId = sessionId;
        this.hostName = hostName;
        this.clientName = clientName;
        this.password = password;
        this.token = token;
    }
}
