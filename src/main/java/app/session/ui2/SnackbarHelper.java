package app.session.ui2;

import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarHelper {
    public final View view;

    public final Context context;

    public SnackbarHelper(View view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * message must be either an Integer string resource id or a String. duration is used both as
     * the format argument and as the value passed to showSnackbar. Example: a resource with one %d
     * and duration 3 yields that text with 3.
     */
    public final void showMessage(Object message, int duration) {
        if (message instanceof Integer) {
            String string = this.context.getString(((Number) message).intValue(), Integer.valueOf(duration));
            showSnackbar(string, duration);
        } else {
            showSnackbar((String) message, duration);
        }
    }

    /**
     * Throws IllegalArgumentException when no CoordinatorLayout or FrameLayout lies between view
     * and the root.
     */
    public final void showSnackbar(String text, int duration) {
        Snackbar snackbar = Snackbar.make(this.view, text, duration);
        // Only an indefinite snackbar gets an OK action, and clicking it runs
        // SnackbarDismissListener.
        if (duration == Snackbar.LENGTH_INDEFINITE) {
            snackbar.setAction("OK", new SnackbarDismissListener(snackbar));
        }
        // Any exception raised while showing is swallowed, so the caller never sees a failure.
        try {
            snackbar.show();
        } catch (Exception unused) {
        }
    }
}
