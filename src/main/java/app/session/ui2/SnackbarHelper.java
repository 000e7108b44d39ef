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
     * obj must be either an Integer string resource id or a String. i is used both as the format
     * argument and as the value passed to showSnackbar. Example: a resource with one %d and i = 3
     * yields that text with 3.
     */
    public final void showMessage(Object obj, int i) {
        if (obj instanceof Integer) {
            String string = this.context.getString(((Number) obj).intValue(), Integer.valueOf(i));
            showSnackbar(string, i);
        } else {
            showSnackbar((String) obj, i);
        }
    }

    /**
     * Throws IllegalArgumentException when no CoordinatorLayout or FrameLayout lies between view
     * and the root.
     */
    public final void showSnackbar(String str, int i) {
        Snackbar snackbar = Snackbar.make(this.view, str, i);
        // Only when i == -2 is an OK action attached, and clicking it runs
        // SnackbarDismissListener.
        if (i == Snackbar.LENGTH_INDEFINITE) {
            snackbar.setAction("OK", new SnackbarDismissListener(snackbar));
        }
        // Any exception raised while showing is swallowed, so the caller never sees a failure.
        try {
            snackbar.show();
        } catch (Exception unused) {
        }
    }
}
