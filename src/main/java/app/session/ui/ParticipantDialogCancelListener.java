/*
 * Clears the participant fragment's activeDialog reference when the dialog is cancelled, so the
 * fragment stops tracking a dialog that is gone.
 */
package app.session.ui;

import android.content.DialogInterface;

import com.brinelix.fragments.SessionParticipantFragment;

public class ParticipantDialogCancelListener implements DialogInterface.OnCancelListener {

    public final SessionParticipantFragment fragment;



    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.activeDialog = null;
    }

    public ParticipantDialogCancelListener(SessionParticipantFragment fragment) {
        this.fragment = fragment;
    }
}
