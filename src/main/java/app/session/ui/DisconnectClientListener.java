/*
 * Dialog button handler that asks the participant fragment's current session to disconnect one
 * client, identified by its id.
 */
package app.session.ui;

import android.content.DialogInterface;

import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fragments.SessionParticipantFragment;

public class DisconnectClientListener implements DialogInterface.OnClickListener {

    public final SessionParticipantFragment fragment;

    public final SessionClient client;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Session session = fragment.session;
        // The session is read at click time, so a click does nothing if the fragment has no
        // session by then; which button was pressed is not checked.
        if(session != null)
            session.disconnectClient(client.getId());
    }

    public DisconnectClientListener(SessionParticipantFragment fragment, SessionClient client) {
        this.fragment = fragment;
        this.client = client;
    }
}
