/*
 * Wires the session settings panel: six buttons get fixed ToolbarClickListener callbacks carrying
 * action numbers 1 to 6, and restart and terminate get method references on the filter model.
 * setFilterModel sets dirty bit 0x1 and invalidateAll replaces the flags with 0x2. executeBindings
 * takes and clears the flags under the lock and rebinds only what those bits concern.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.openscape.oswebcollab.R;

import app.dialog.SessionActionListener;
import app.toolbar.ToolbarClickListener;

/**
 * Binding of rm_session_settings_menu. Layout tags: the root "layout/rm_session_settings_menu_0"
 * (index 0, layoutControlPanel), binding_1 to binding_8 restartButton to terminateButton,
 * binding_9 divider, binding_10 spinner. The buttons call the filter model: lowQualityButton,
 * mediumQualityButton and highQualityButton switch to quality 1, 2 and 3 (actions 1-3),
 * altTabButton, ctrlAltDelButton and ctrlEscButton send Alt+Tab, Ctrl+Alt+Del and Ctrl+Esc
 * (actions 4-6), restartButton restarts and terminateButton terminates the session. Dirty bits:
 * 0x1 filter model set, 0x2 full invalidation.
 */
public class PanelView extends ControlPanelBinding implements ToolbarClickListener.ClickTarget {

    /**
     * Created once per binding; each routes its click, with its fixed action number, to this
     * object as ClickTarget.
     */
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback5;
    private final View.OnClickListener mCallback6;

    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces it with 0x2.
     */
    public long mDirtyFlags = -1L;

    public PanelView(DataBindingComponent bindingComponent, View root) {
        // 11 slots: the root at index 0 plus binding_1 to binding_10.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, null));
    }

    private PanelView(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The rows, the button container and the spinner's texts are not bound.
        super(bindingComponent, root, 0, (Button) bindings[1], (Button) bindings[2], (Button) bindings[3],
            (Button) bindings[4], (Button) bindings[5], (Button) bindings[6], (Button) bindings[7],
            (Button) bindings[8], null, null, (View) bindings[9], root, null, (Spinner) bindings[10],
            null, null);
        root.setTag(null);
        for (int i = 1; i < bindings.length; i++) {
            ((View) bindings[i]).setTag(null);
        }
        root.setTag(R.id.dataBinding, this);
        // The callbacks are made before invalidateAll so the first executeBindings has them to
        // attach.
        mCallback1 = new ToolbarClickListener(this, 1);
        mCallback2 = new ToolbarClickListener(this, 2);
        mCallback3 = new ToolbarClickListener(this, 3);
        mCallback4 = new ToolbarClickListener(this, 4);
        mCallback5 = new ToolbarClickListener(this, 5);
        mCallback6 = new ToolbarClickListener(this, 6);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // Read once into a local so both listeners below come from the same model.
        SessionActionListener filterModel = mFilterModel;
        // The action callbacks read the filter model when clicked, so they are set only once.
        if ((dirtyFlags & 0x2L) != 0) {
            this.lowQualityButton.setOnClickListener(mCallback1);
            this.mediumQualityButton.setOnClickListener(mCallback2);
            this.highQualityButton.setOnClickListener(mCallback3);
            this.altTabButton.setOnClickListener(mCallback4);
            this.ctrlAltDelButton.setOnClickListener(mCallback5);
            this.ctrlEscButton.setOnClickListener(mCallback6);
        }
        // Restart and terminate hold the model itself, so a model change rebuilds them too; e.g.
        // setFilterModel(null) gives 0x1 and removes both listeners, while the six action buttons
        // keep theirs.
        if ((dirtyFlags & 0x3L) != 0) {
            this.restartButton.setOnClickListener(filterModel != null ? filterModel::onClickRestart : null);
            this.terminateButton.setOnClickListener(filterModel != null ? filterModel::onClickTerminateSession : null);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigned rather than ORed; a pending 0x1 is still covered because 0x2 also passes
            // the 0x3 test.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variable id 6 is the filter model; any other id returns false.
        if (6 == variableId) {
            setFilterModel((SessionActionListener) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setFilterModel(SessionActionListener filterModel) {
        this.mFilterModel = filterModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Announces the change under id 6, then schedules executeBindings for the new flag.
        notifyPropertyChanged(6);
        super.requestRebind();
    }
}
