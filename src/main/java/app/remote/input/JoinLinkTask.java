package app.remote.input;

import com.brinelix.SessionService;

/**
 * Joins a session through a link on whichever thread runs it. All arguments are captured at
 * construction and forwarded unchanged to localSession.joinLink.
 */
public class JoinLinkTask implements Runnable {


    public final SessionService service;

    public final String address;

    public final String sessionCode;

    public final String clientName;

    public final int port;

    public final String password;

    public final String token;




    @Override
    public void run() {
        service.localSession.joinLink(address, sessionCode, clientName, port, password, token);

    }

    public JoinLinkTask(SessionService service, String address, String sessionCode, String clientName, int port, String password, String token) {
        this.service = service;
        this.address = address;
        this.sessionCode = sessionCode;
        this.clientName = clientName;
        this.port = port;
        this.password = password;
        this.token = token;
    }
}
