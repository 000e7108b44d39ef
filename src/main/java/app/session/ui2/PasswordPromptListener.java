/*
 * On the password dialog's OK button, reads the field's current text at click time and passes it
 * to the SessionDialogs callback.
 */
package app.session.ui2;

import android.content.DialogInterface;
import android.widget.EditText;

public final class PasswordPromptListener implements DialogInterface.OnClickListener {
    public final SessionDialogs dialogs;

    public final EditText passwordField;

    public PasswordPromptListener(SessionDialogs sessionDialogs, EditText editText) {
        this.dialogs = sessionDialogs;
        this.passwordField = editText;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.dialogs.callback.onPasswordEntered(this.passwordField.getText().toString());
    }
}
