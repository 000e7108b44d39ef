/*
 * Dialog button listener that ends a remote session and returns to the welcome screen, closing the
 * current activity.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import app.remote.input.SessionBinder;
import com.brinelix.SessionService;
import com.brinelix.activities.RemoteManagerActivity;
import com.brinelix.activities.WelcomeActivity;

public final class DisconnectClickListener implements DialogInterface.OnClickListener {

    public final RemoteManagerActivity activity;

    public DisconnectClickListener(RemoteManagerActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SessionService sessionService;
        SessionBinder sessionBinder = activity.serviceBinder;
        // The binder is null until the activity binds to the service, and its service may also be
        // null; in either case no close request is sent, but navigation still happens.
        if (sessionBinder != null) {
            sessionService = sessionBinder.service;
        } else {
            sessionService = null;
        }
        if (sessionService != null) {
            sessionService.requestRemoteClose();
        }
        Intent intent = new Intent(activity, WelcomeActivity.class);
        // CLEAR_TOP finishes any activities above an existing welcome activity in the task, so the
        // back stack does not lead back into the remote screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
