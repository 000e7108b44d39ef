package app.remote.input;

import com.brinelix.SessionService;

/**
 * Creates a session on whichever thread runs it: through remoteSession for a remoted client when
 * remote is true, otherwise through localSession.
 */
public class CreateSessionTask implements Runnable {


    public final SessionService service;

    public final boolean remote;

    public final String sessionName;

    public final String userName;

    public final String password;




    @Override
    public void run() {
        if(remote) {
            service.remoteSession.createSessionForRemotedClient(sessionName, userName, password);
        } else {
            service.localSession.createSession(sessionName, userName, password);
        }
    }

    public CreateSessionTask(SessionService service, boolean remote, String sessionName, String userName, String password) {
        this.service = service;
        this.remote = remote;
        this.sessionName = sessionName;
        this.userName = userName;
        this.password = password;
    }
}
