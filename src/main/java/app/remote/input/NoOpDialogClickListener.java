/*
 * Dialog click listener whose onClick ignores both the dialog and the chosen button.
 */
package app.remote.input;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener that does nothing
 */
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
