/*
 * Binding for activity_remote_manager with no variables: it resolves the ten tagged views once and
 * hands them to RemoteManagerBinding, and after that has nothing to bind, so every binding hook is
 * a no-op.
 */
package app.ui.binding;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.brinelix.util.DiagonalScrollView;
import com.openscape.oswebcollab.R;

/**
 * Layout tags of activity_remote_manager: the root "layout/activity_remote_manager_0" (index 0,
 * not a field), binding_1 rlRemoteManager, binding_2 rlLoading, binding_3 llRemoteManager,
 * binding_4 rlBackNavigate, binding_5 tvCurrentFolder, binding_6 rvFolders, binding_7 separator,
 * binding_8 hsvTableHeader, binding_9 svServices, binding_10 rvServices.
 */
public class ActivityRemoteManagerBinding extends RemoteManagerBinding {

    public ActivityRemoteManagerBinding(DataBindingComponent bindingComponent, View root) {
        // 11 slots: index 0 for the root plus binding_1 to binding_10.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, null));
    }

    private ActivityRemoteManagerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0: the layout observes no fields, which is why onFieldChange always
        // returns false.
        super(bindingComponent, root, 0, (RelativeLayout) bindings[1], (RelativeLayout) bindings[2],
            (LinearLayout) bindings[3], (View) bindings[4], (TextView) bindings[5], (RecyclerView) bindings[6],
            (View) bindings[7], (HorizontalScrollView) bindings[8], (DiagonalScrollView) bindings[9],
            (RecyclerView) bindings[10]);
        // The tags only serve mapBindings; clearing them leaves the views' plain tags free for
        // other code.
        root.setTag(null);
        for (int i = 1; i < bindings.length; i++) {
            ((View) bindings[i]).setTag(null);
        }
        // Stored under the dataBinding key so the binding can be found again from its root view.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        // executeBindings is empty, so there is never work pending.
        return false;
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
