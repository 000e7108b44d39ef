/*
 * Builds and shows AlertDialogs with the held context for display errors, join failures and
 * network errors. For join failures that need a password, a prompt collects the text, and
 * PasswordPromptListener passes it to the callback. Dialog buttons either dismiss the dialog
 * through DismissListener or a null listener, or deliver the password.
 */
package app.session.ui2;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.brinelix.DisplayError;
import com.openscape.oswebcollab.R;

public final class SessionDialogs {

    public final Context context;

    public final PasswordCallback callback;

    public SessionDialogs(Context context, PasswordCallback passwordCallback) {
        this.context = context;
        this.callback = passwordCallback;
    }

    public final void showDisplayError(DisplayError displayError) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.context.getString(R.string.displayerror_title));
        builder.setPositiveButton(this.context.getString(R.string.displayerror_ok), DismissListener.INSTANCE);
        // A dialog appears only for action 1 with the description ERROR_CONNECTING. In every other
        // case the prepared builder is dropped and nothing is shown.
        if (displayError.getAction() == 1 && "ERROR_CONNECTING".equals(displayError.getErrorDescription())) {
            builder.setMessage(this.context.getString(R.string.displayerror_could_not_connect));
            builder.show();
        }
    }

    /**
     * For category 4 the dialog shows at once and has a message only for reason 7. For category 16
     * the work is posted to the main looper, so those dialogs show on the UI thread. Other
     * categories show nothing.
     */
    public final void showJoinFailed(int category, final int reason, final boolean isPasswordSupported) {
        // Declared final so the posted Runnable can capture it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.context.getString(R.string.session_join_failed_title));
        if (category == 4) {
            // For any other category-4 reason, the dialog has only the title and an OK button.
            if (reason == 7) {
                builder.setMessage(this.context.getString(R.string.session_join_failed_too_many_sessions));
            }
            // A null listener lets the OK button just close the dialog.
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
        }
        if (category == 16) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    // Example: reason 4 shows the locked message, while reason 5 or 1 shows the
                    // generic message with a continue button.
                    if (reason != 3 && reason != 2) {
                        if (reason == 4) {
                            builder.setMessage(context.getString(R.string.session_join_failed_locked));
                        } else {
                            builder.setMessage(context.getString(R.string.session_join_failed_message));
                        }
                        builder.setPositiveButton(context.getString(R.string.session_join_failed_continue), null);
                        builder.show();
                        return;
                    }

                    // reasons 2 and 3 ask for the session password
                    if (isPasswordSupported) {
                        AlertDialog.Builder passwordBuilder = new AlertDialog.Builder(context);
                        // Cancelling with back, or with the Cancel button and its null listener,
                        // closes the prompt without calling the callback.
                        passwordBuilder.setCancelable(true);
                        passwordBuilder.setTitle(context.getString(R.string.session_join_failed_password_title));
                        EditText passwordfield = new EditText(context);
                        // The password variation masks the typed characters.
                        passwordfield.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordfield.setHint(context.getString(R.string.session_join_failed_password_hint));
                        passwordBuilder.setView(passwordfield);
                        passwordBuilder.setPositiveButton(android.R.string.ok,
                                new PasswordPromptListener(SessionDialogs.this, passwordfield));
                        passwordBuilder.setNegativeButton(android.R.string.cancel, null);
                        passwordBuilder.show();
                    }
                }
            });
        }
    }

    public final void showNetworkError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.displayerror_title);
        builder.setMessage(R.string.join_error_network);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }
}
