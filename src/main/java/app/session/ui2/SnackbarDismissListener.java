/*
 * Closes the given Snackbar when its action is clicked. SnackbarHelper attaches it as the OK
 * action of indefinite snackbars.
 */
package app.session.ui2;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarDismissListener implements View.OnClickListener {
    public final Snackbar snackbar;

    public SnackbarDismissListener(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.snackbar.dismiss();
    }
}
