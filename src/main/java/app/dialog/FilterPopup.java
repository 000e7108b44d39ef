/*
 * Shows a focusable popup of status chips, sized to its content, and preselects the chip that
 * matches the given SessionFilter's status. Later changes go to ChipCheckListener, which writes
 * the new status into that same filter object and reports an icon through FilterListener.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.android.material.chip.ChipGroup;
import com.openscape.oswebcollab.R;

import app.remote.session.SessionFilter;
import kotlin.jvm.internal.Intrinsics;

public final class FilterPopup extends PopupWindow {
    public final SessionFilter filter;

    public final FilterListener listener;

    public interface FilterListener {
        void onIconSelected(int iconRes);
    }

    public FilterPopup(Context context, SessionFilter filter, FilterListener filterListener) {
        Intrinsics.checkParameterIsNotNull(filter, "filter");
        Intrinsics.checkParameterIsNotNull(filterListener, "listener");
        this.filter = filter;
        this.listener = filterListener;
        setContentView(LayoutInflater.from(context).inflate(R.layout.rm_search_status_filter, null));
        // The popup sizes to its layout in both directions.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        View statusChips = getContentView().findViewById(R.id.chipGroup_status);
        Intrinsics.checkExpressionValueIsNotNull(statusChips, "contentView.findViewById(R.id.chipGroup_status)");
        ChipGroup chipGroup = (ChipGroup) statusChips;
        int ordinal = filter.status.ordinal();
        // Ordinal 1 is ONLINE and 2 is OFFLINE, and ALL (ordinal 0) falls through to chip_all.
        // Checking the chip before the listener is attached keeps this preselection from notifying
        // the listener or dismissing the popup.
        chipGroup.check(ordinal != 1 ? ordinal != 2 ? R.id.chip_all : R.id.chip_offline : R.id.chip_online);
        chipGroup.setOnCheckedChangeListener(new ChipCheckListener(this, chipGroup));
    }
}
