/*
 * Holds everything needed to join a session through a link code and, when run, passes it unchanged
 * to the service's local session joinLink call.
 */
package app.remote.input;

import com.brinelix.SessionService;

public class JoinLinkTask implements Runnable {


    public final SessionService service;

    public final String code;

    public final String name;

    public final String password;

    public final int sessionId;

    public final String serverList;

    public final String serverUrl;




    @Override
    public void run() {
        // The values used are the ones captured at construction; nothing is checked or changed
        // before the call.
        service.localSession.joinLink(code, name, password, sessionId, serverList, serverUrl);

    }

    public JoinLinkTask(SessionService service, String code, String name, String password, int sessionId, String serverList, String serverUrl) {
        this.service = service;
        this.code = code;
        this.name = name;
        this.password = password;
        this.sessionId = sessionId;
        this.serverList = serverList;
        this.serverUrl = serverUrl;
    }
}
