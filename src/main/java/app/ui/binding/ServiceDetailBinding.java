/*
 * Declares the binding of one service list entry: the layout's tagged views as final fields, and
 * the service and its presenter as bound variables. A generated implementation maps the views and
 * passes them to the constructor. Its setService and setPresenter store the variable and flag a
 * rebind, and its binding pass fills the views from mService and mPresenter.
 */
package app.ui.binding;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.brinelix.manager.model.RemoteService;

import app.dialog.ServiceAdapter;

/**
 * Layout binding for one service entry (rm_list_service_entry). Layout tags, as
 * ServiceDetailBindingImpl maps them: root GridLayout "layout/rm_list_service_entry_0" (container),
 * binding_1 iconView, binding_2 nameView, binding_3 commentView, binding_4 stateView,
 * binding_5 lastLoginView, binding_6 versionView, binding_7 protocolView, binding_8 cpuUsageView,
 * binding_9 diskUsageView, binding_10 memUsageView, binding_11 memUsagePhysView,
 * binding_12 rdbEnabledView, binding_13 osVersionView, binding_14 to binding_22 info1View to
 * info9View, binding_23 info10View.
 */
public abstract class ServiceDetailBinding extends ViewDataBinding {

    /**
     * This is the root of the layout, so it is both the binding's root view and a named field.
     */
    public final GridLayout container;
    public final ImageView iconView;
    public final TextView commentView;
    public final TextView cpuUsageView;
    public final TextView diskUsageView;
    public final TextView info1View;
    /**
     * Fields and constructor parameters follow name order, not number order: info10View comes
     * right after info1View, so a positional call must pass the views in that order.
     */
    public final TextView info10View;
    public final TextView info2View;
    public final TextView info3View;
    public final TextView info4View;
    public final TextView info5View;
    public final TextView info6View;
    public final TextView info7View;
    public final TextView info8View;
    public final TextView info9View;
    public final TextView lastLoginView;
    public final TextView memUsageView;
    public final TextView memUsagePhysView;
    public final TextView nameView;
    public final TextView osVersionView;
    public final TextView protocolView;
    public final TextView rdbEnabledView;
    public final TextView stateView;
    public final TextView versionView;

    /**
     * Read by the implementation's executeBindings. Set them through setService and setPresenter
     * so that a rebind is flagged.
     */
    public RemoteService mService;
    public ServiceAdapter.ServiceViewHolder mPresenter;

    /**
     * Only stores what it is given, with no checks, so whatever view the implementation's mapping
     * returns for each tag ends up in the matching field.
     */
    public ServiceDetailBinding(Object _bindingComponent, View _root, int _localFieldCount, GridLayout container,
        ImageView iconView, TextView commentView, TextView cpuUsageView, TextView diskUsageView,
        TextView info1View, TextView info10View, TextView info2View, TextView info3View,
        TextView info4View, TextView info5View, TextView info6View, TextView info7View,
        TextView info8View, TextView info9View, TextView lastLoginView, TextView memUsageView,
        TextView memUsagePhysView, TextView nameView, TextView osVersionView, TextView protocolView,
        TextView rdbEnabledView, TextView stateView, TextView versionView) {
        // _localFieldCount tells ViewDataBinding how many observable objects the implementation
        // may watch.
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.iconView = iconView;
        this.commentView = commentView;
        this.cpuUsageView = cpuUsageView;
        this.diskUsageView = diskUsageView;
        this.info1View = info1View;
        this.info10View = info10View;
        this.info2View = info2View;
        this.info3View = info3View;
        this.info4View = info4View;
        this.info5View = info5View;
        this.info6View = info6View;
        this.info7View = info7View;
        this.info8View = info8View;
        this.info9View = info9View;
        this.lastLoginView = lastLoginView;
        this.memUsageView = memUsageView;
        this.memUsagePhysView = memUsagePhysView;
        this.nameView = nameView;
        this.osVersionView = osVersionView;
        this.protocolView = protocolView;
        this.rdbEnabledView = rdbEnabledView;
        this.stateView = stateView;
        this.versionView = versionView;
    }

    public abstract void setService(RemoteService service);

    public abstract void setPresenter(ServiceAdapter.ServiceViewHolder presenter);
}
