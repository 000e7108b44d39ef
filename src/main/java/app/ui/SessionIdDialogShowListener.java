/*
 * Takes over the positive button of a session id dialog once the dialog is shown. The dialog then
 * closes only after the id parses, the network is up and the session service has been started.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brinelix.activities.WelcomeActivity;

import app.util.AppUtils;

public class SessionIdDialogShowListener implements DialogInterface.OnShowListener {

    private static final String TAG = "BrinelixWelcomeActivi";

    public final WelcomeActivity activity;
    public final EditText sessionIdInput;
    public final String sessionName;

    public SessionIdDialogShowListener(WelcomeActivity aActivity, EditText aSessionId, String aSessionName) {
        activity = aActivity;
        sessionIdInput = aSessionId;
        sessionName = aSessionName;
    }

    @Override
    public void onShow(final DialogInterface aDialog) {
        AlertDialog dialog = (AlertDialog) aDialog;
        // The button exists only after the dialog is shown, and a listener set here replaces the
        // dialog's automatic dismiss on click.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(activity.getApplicationContext(), sessionIdInput);
                int sessionId;
                // Integer.parseInt rejects empty text, letters and values beyond int range, such
                // as "abc" or "99999999999"; the error is reported and the dialog stays open.
                try {
                    sessionId = Integer.parseInt(sessionIdInput.getText().toString());
                } catch (Exception e) {
                    final String message = "invalid number for sessionId";
                    Log.w(TAG, "parsed an invalid number for sessionId");
                    activity.onSessionError(16, 0, message);
                    return;
                }
                // The name and id are stored before the network check, so they are kept even when
                // a network error stops the start.
                activity.sessionName = sessionName;
                activity.sessionId = sessionId;
                if (!AppUtils.isNetworkConnected(activity)) {
                    activity.errorPresenter.showNetworkError();
                    return;
                }
                activity.startSessionService(sessionName, sessionId, null);
                aDialog.dismiss();
            }
        });
    }
}
