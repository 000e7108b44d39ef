/*
 * Abstract binding for activity_session_info that exposes only the session list, fixed at
 * construction; ActivitySessionInfoBinding2 resolves the view and supplies the binding hooks.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout binding for activity_session_info: the list of a service's sessions. It has no variables.
 */
public abstract class ActivitySessionInfoBinding extends ViewDataBinding {

    public final RecyclerView rvSessionInfo;

    public ActivitySessionInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RecyclerView rvSessionInfo) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rvSessionInfo = rvSessionInfo;
    }
}
