/*
 * Captures the arguments for creating a session and, when run, hands them to the service's remote
 * session object or its local one, depending on the remote flag.
 */
package app.remote.input;

import com.brinelix.SessionService;

public class CreateSessionTask implements Runnable {


    public final SessionService service;

    public final boolean remote;

    public final String name;

    public final String serverList;

    public final String server;




    @Override
    public void run() {
        // Both branches pass the same name, server list and server; only the session object that
        // receives them differs.
        if(remote) {
            service.remoteSession.createSessionForRemotedClient(name, serverList, server);
        } else {
            service.localSession.createSession(name, serverList, server);
        }
    }

    public CreateSessionTask(SessionService service, boolean remote, String name, String serverList, String server) {
        this.service = service;
        this.remote = remote;
        this.name = name;
        this.serverList = serverList;
        this.server = server;
    }
}
