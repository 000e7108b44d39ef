package app.ui;

import android.content.DialogInterface;

import com.brinelix.activities.WelcomeActivity;

/**
 * a default cancel action for alert dialogs of  {@link WelcomeActivity}
 */
public class CancelDialogListener implements DialogInterface.OnClickListener {
    public CancelDialogListener(WelcomeActivity aActivity){
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uses cancel rather than dismiss, so any cancel listener on the dialog also runs.
        dialog.cancel();
    }
}
