/*
 * Dialog button listener that closes the dialog and asks the bound session service to reboot the
 * shared desktop.
 */
package app.ui;

import android.content.DialogInterface;

import app.remote.input.SessionBinder;
import com.brinelix.SessionService;
import com.brinelix.activities.RemoteSessionActivity;

public final class RebootDialogListener implements DialogInterface.OnClickListener {

    public final RemoteSessionActivity activity;

    public RebootDialogListener(RemoteSessionActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        // Requires the activity to be bound to the session service when the button is clicked.
        SessionBinder sessionBinder = activity.serviceBinder;
        SessionService sessionService = sessionBinder.service;
        sessionService.desktopSharing.reboot();
    }
}
