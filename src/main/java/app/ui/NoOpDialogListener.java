/*
 * Dialog button listener that does nothing itself, so the dialog only gets its default handling.
 */
package app.ui;

import android.content.DialogInterface;

import com.brinelix.activities.WelcomeActivity;

public class NoOpDialogListener implements DialogInterface.OnClickListener {

    public NoOpDialogListener(WelcomeActivity aActivity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // no op
    }

}
