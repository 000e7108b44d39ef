package app.session.ui2;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.openscape.oswebcollab.R;

import d.d.a.d.w.o;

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
        View view = this.view;
        int[] iArr = Snackbar.t;
        ViewGroup viewGroup = null;
        // walk up to a CoordinatorLayout or the content frame, remembering the last frame as fallback
        while (true) {
            if (view instanceof CoordinatorLayout) {
                viewGroup = (ViewGroup) view;
                break;
            }
            // A FrameLayout with this id ends the walk. Any other FrameLayout is only kept as the
            // fallback while the walk continues upward.
            if ((view instanceof FrameLayout) && view.getId() == 16908290) {
                viewGroup = (ViewGroup) view;
                break;
            }
            if (view instanceof FrameLayout) {
                viewGroup = (ViewGroup) view;
            }
            if (view != null) {
                ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
            if (view == null) {
                break;
            }
        }
        ViewGroup viewGroup2 = viewGroup;
        if (viewGroup2 != null) {
            LayoutInflater from = LayoutInflater.from(viewGroup2.getContext());
            Context context = viewGroup2.getContext();
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(iArr);
            int hasTextStyle = 0;
            // The mtrl layout is used only when both styled attributes resolve. Otherwise the
            // design layout is used.
            boolean hasButtonStyle = obtainStyledAttributes.getResourceId(0, -1) != -1;
            int resourceId = obtainStyledAttributes.getResourceId(1, -1);
            if (resourceId != -1) {
                hasTextStyle = 1;
            }
            // Recycling returns the TypedArray for reuse, so it must come after both reads.
            obtainStyledAttributes.recycle();
            View inflate = from.inflate(hasButtonStyle & (hasTextStyle != 0) ? R.layout.mtrl_layout_snackbar_include : R.layout.design_layout_snackbar_include, viewGroup2, false);
            Snackbar snackbar = new Snackbar(viewGroup2, (SnackbarContentLayout) inflate, (SnackbarContentLayout) inflate);
            View childAt = snackbar.c_4.getChildAt(0);
            ((SnackbarContentLayout) childAt).getMessageView().setText(str);
            snackbar.e = i;
            // Only when i == -2 is an OK action attached, and clicking it runs
            // SnackbarDismissListener.
            if (i == -2) {
                SnackbarDismissListener dismissListenerClick12 = new SnackbarDismissListener(snackbar);
                String string = "OK";
                View childAt2 = snackbar.c_4.getChildAt(0);
                TextView actionView = ((SnackbarContentLayout) childAt2).getActionView();
                if (TextUtils.isEmpty(string)) {
                    actionView.setVisibility(8);
                    actionView.setOnClickListener(null);
                    snackbar.s = false;
                } else {
                    snackbar.s = true;
                    actionView.setVisibility(0);
                    actionView.setText(string);
                    actionView.setOnClickListener(new o(snackbar, dismissListenerClick12));
                }
            }
            // Any exception raised while showing is swallowed, so the caller never sees a failure.
            try {
                snackbar.j();
            } catch (Exception unused) {
            }
        } else {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }
    }
}
