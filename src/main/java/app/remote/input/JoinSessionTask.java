/*
 * Captures a session id, display name, password and server details, and when run joins that
 * session through the service's local session object. No validation happens here, so empty or null
 * values reach joinSession as given.
 */
package app.remote.input;

import com.brinelix.SessionService;

public class JoinSessionTask implements Runnable {


    public final SessionService service;

    public final int sessionId;

    public final String name;

    public final String password;

    public final String serverList;

    public final String server;




    @Override
    public void run() {
        service.localSession.joinSession(sessionId, name, password, serverList, server);

    }

    public JoinSessionTask(SessionService service, int sessionId, String name, String password, String serverList, String server) {
        this.service = service;
        this.sessionId = sessionId;
        this.name = name;
        this.password = password;
        this.serverList = serverList;
        this.server = server;
    }
}
