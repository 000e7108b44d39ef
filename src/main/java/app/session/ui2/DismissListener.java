/*
 * Does nothing on click. Shared through INSTANCE as a dialog button listener, it lets the button
 * simply close the dialog.
 */
package app.session.ui2;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    public static final DismissListener INSTANCE = new DismissListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
