/*
 * Base for a folder row's binding that holds the row's icon and name views; the concrete class
 * implements setFolder, which must flag a rebind besides storing the folder.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.brinelix.manager.model.RemoteFolder;

/**
 * Layout binding for one folder entry (rm_list_folder_entry): the folder's icon and name.
 */
public abstract class FolderEntryBinding extends ViewDataBinding {

    public final ImageView iconView;
    public final TextView nameView;

    /**
     * Set it through setFolder so that a rebind is flagged.
     */
    public RemoteFolder mFolder;

    /**
     * Both views are final, so a row's binding keeps the same views for its whole life.
     */
    public FolderEntryBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView iconView, TextView nameView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconView = iconView;
        this.nameView = nameView;
    }

    public abstract void setFolder(RemoteFolder folder);
}
