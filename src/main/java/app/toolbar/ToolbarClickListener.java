package app.toolbar;

import android.view.View;

import app.ui.binding.PanelView;

public final class ToolbarClickListener implements View.OnClickListener {

    public final ClickTarget target;
    public final int action;

    public interface ClickTarget {}

    public ToolbarClickListener(ClickTarget target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // The target must be a PanelView, or the cast throws. Actions 1 to 3 pass 1 to 3 to
        // onQualitySelected, and actions 4 to 6 pass 0 to 2 to onKeyComboSelected. Any other
        // action, or a null mFilterModel, does nothing.
        PanelView panel = (PanelView) target;
        switch (action) {
            case 1:
                if (panel.mFilterModel != null) panel.mFilterModel.onQualitySelected(1);
                break;

            case 2:
                if (panel.mFilterModel != null) panel.mFilterModel.onQualitySelected(2);
                break;

            case 3:
                if (panel.mFilterModel != null) panel.mFilterModel.onQualitySelected(3);
                break;

            case 4:
                if (panel.mFilterModel != null) panel.mFilterModel.onKeyComboSelected(0);
                break;

            case 5:
                if (panel.mFilterModel != null) panel.mFilterModel.onKeyComboSelected(1);
                break;

            case 6:
                if (panel.mFilterModel != null) panel.mFilterModel.onKeyComboSelected(2);
                break;
        }
    }
}
