/*
 * Reacts to a change of selected chip in the status filter popup. It maps the chip's id to a
 * status, stores that status in the popup's shared SessionFilter, tells the popup's listener which
 * icon to show, then closes the popup. An id other than the three chips leaves the filter as it
 * was and reports the outline icon.
 */
package app.dialog;

import android.view.View;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.openscape.oswebcollab.R;

import app.remote.session.SessionFilter;
import kotlin.jvm.internal.Intrinsics;

public final class ChipCheckListener implements ChipGroup.OnCheckedChangeListener {
    public final ChipGroup chipGroup;

    public ChipCheckListener(FilterPopup filterPopup, ChipGroup chipGroup) {
        this.popup = filterPopup;
        this.chipGroup = chipGroup;
    }
    public final FilterPopup popup;

    @Override
    public final void onCheckedChanged(ChipGroup chipGroup, int checkedId) {
        int iconRes;
        View chip = this.chipGroup.findViewById(checkedId);
        Intrinsics.checkExpressionValueIsNotNull(chip, "chipGroup.findViewById(checkedId)");
        int id = ((Chip) chip).getId();
        if (id == R.id.chip_all) {
            this.popup.filter.setStatus(SessionFilter.StatusFilter.ALL);
            iconRes = R.drawable.ic_outline;
        } else if (id == R.id.chip_offline) {
            this.popup.filter.setStatus(SessionFilter.StatusFilter.OFFLINE);
            iconRes = R.drawable.ic_offline;
        } else if (id == R.id.chip_online) {
            this.popup.filter.setStatus(SessionFilter.StatusFilter.ONLINE);
            iconRes = R.drawable.ic_online;
        } else {
            iconRes = R.drawable.ic_outline;
        }
        // Runs after every branch, so each selection change both notifies the listener and
        // dismisses the popup.
        this.popup.listener.onIconSelected(iconRes);
        this.popup.dismiss();
    }
}
