/*
 * Dialog button listener that opens the settings screen from the welcome activity. The dialog is
 * left to its default handling, and the button index is ignored.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.brinelix.activities.SettingsActivity;
import com.brinelix.activities.WelcomeActivity;

public class OpenSettingsDialogListener implements DialogInterface.OnClickListener {

    public final WelcomeActivity activity;

    public OpenSettingsDialogListener(WelcomeActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }
}
