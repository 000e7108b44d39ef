/*
 * Resolves rvSessionInfo from its layout tag and registers itself on the root; with no variables
 * or observed fields, every binding hook does nothing.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.openscape.oswebcollab.R;

/**
 * Layout tags of activity_session_info: the root "layout/activity_session_info_0" (index 0, not a
 * field), binding_1 rvSessionInfo.
 */
public class ActivitySessionInfoBinding2 extends ActivitySessionInfoBinding {

    public ActivitySessionInfoBinding2(DataBindingComponent bindingComponent, View root) {
        // 2 slots: the root and binding_1.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, null));
    }

    private ActivitySessionInfoBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (RecyclerView) bindings[1]);
        root.setTag(null);
        // There is only one tagged view, so its tag is cleared directly instead of in a loop.
        this.rvSessionInfo.setTag(null);
        // Lets the binding be found from its root view by the dataBinding key.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing is ever bound, so nothing can be pending.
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
