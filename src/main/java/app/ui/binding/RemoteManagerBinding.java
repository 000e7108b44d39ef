/*
 * Abstract base for the remote manager screen's binding: it stores the ten views resolved from the
 * layout as public finals, so screen code reads them straight from the binding, and it leaves the
 * binding hooks to ActivityRemoteManagerBinding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.brinelix.util.DiagonalScrollView;

/**
 * Layout binding for activity_remote_manager: the manager and loading views, the folder list with
 * its back row, and the service table with its header. It has no variables.
 */
public abstract class RemoteManagerBinding extends ViewDataBinding {

    public final RelativeLayout rlRemoteManager;
    public final RelativeLayout rlLoading;
    public final LinearLayout llRemoteManager;
    /**
     * rlBackNavigate and separator are typed as plain View, so the layout may use any view class
     * for them.
     */
    public final View rlBackNavigate;
    public final TextView tvCurrentFolder;
    public final RecyclerView rvFolders;
    public final View separator;
    public final HorizontalScrollView hsvTableHeader;
    /**
     * A DiagonalScrollView rather than a platform scroll view; hsvTableHeader, by contrast, is a
     * platform HorizontalScrollView.
     */
    public final DiagonalScrollView svServices;
    public final RecyclerView rvServices;

    /**
     * The views are taken in layout tag order, binding_1 to binding_10, as
     * ActivityRemoteManagerBinding passes them.
     */
    public RemoteManagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RelativeLayout rlRemoteManager, RelativeLayout rlLoading, LinearLayout llRemoteManager,
        View rlBackNavigate, TextView tvCurrentFolder, RecyclerView rvFolders, View separator,
        HorizontalScrollView hsvTableHeader, DiagonalScrollView svServices, RecyclerView rvServices) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rlRemoteManager = rlRemoteManager;
        this.rlLoading = rlLoading;
        this.llRemoteManager = llRemoteManager;
        this.rlBackNavigate = rlBackNavigate;
        this.tvCurrentFolder = tvCurrentFolder;
        this.rvFolders = rvFolders;
        this.separator = separator;
        this.hsvTableHeader = hsvTableHeader;
        this.svServices = svServices;
        this.rvServices = rvServices;
    }
}
