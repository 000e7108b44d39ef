/*
 * Confirm handler for the rename dialog: it reads the typed name and asks the fragment's session
 * to rename the fragment's selected client.
 */
package app.session.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fragments.SessionParticipantFragment;

public class RenameClientListener implements DialogInterface.OnClickListener {

    public final SessionParticipantFragment fragment;

    public final EditText nameInput;

    public final SessionClient client;


    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Cleared first so the dialog reference is dropped even when the name is rejected below.
        fragment.activeDialog = null;

        String name = nameInput.getText().toString();

        // Empty input is ignored, and so is a name equal to the client's current one. The
        // comparison is case-sensitive, so changing only the letter case is still sent as a
        // rename.
        if(name.isEmpty()) {
            return;
        }

        if(this.client.getName().equals(name)) {
            return;
        }

        Session session = fragment.session;
        if(session != null) {
            session.setName(fragment.selectedClientId, name);
        }
    }

    public RenameClientListener(SessionParticipantFragment fragment, EditText nameInput, SessionClient client) {
        this.fragment = fragment;
        this.nameInput = nameInput;
        this.client = client;
    }
}
