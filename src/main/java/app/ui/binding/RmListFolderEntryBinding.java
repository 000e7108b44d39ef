/*
 * Binds one remote folder to a list row's icon and name views through Android data binding. The
 * constructor maps the three tagged views, passes icon and name up to FolderEntryBinding, and
 * flags a full rebind. setFolder and setVariable set a dirty bit and request a rebind, and
 * executeBindings later takes and clears the bits and writes the views. mDirtyFlags is shared
 * between the setters and the binding pass, so every access to it is under synchronized(this).
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.brinelix.manager.model.RemoteFolder;
import com.openscape.oswebcollab.R;

/**
 * Layout tags of rm_list_folder_entry: the root "layout/rm_list_folder_entry_0" (index 0, not a
 * field), binding_1 iconView, binding_2 nameView. Dirty bits: 0x1 folder set, 0x2 full
 * invalidation.
 */
public class RmListFolderEntryBinding extends FolderEntryBinding {

    public long mDirtyFlags = -1L;

    public RmListFolderEntryBinding(DataBindingComponent bindingComponent, View root) {
        // 3 is the number of tagged views (root, icon, name), and the returned array is indexed by
        // the binding number in each tag, so the icon is slot 1 and the name slot 2.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, null));
    }

    private RmListFolderEntryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView) bindings[1], (TextView) bindings[2]);
        root.setTag(null);
        this.iconView.setTag(null);
        this.nameView.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Replaces the initial -1 with the full-invalidation bit and schedules the first binding
        // pass.
        invalidateAll();
    }

    /**
     * Shows the folder's icon and name; with no folder both are cleared.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The bits are taken and zeroed in one locked step, so a setFolder arriving mid-pass sets
        // a fresh bit and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        RemoteFolder folder = mFolder;
        Drawable folderIcon = null;
        String folderName = null;
        // Either bit rebinds both views: right after construction the flags are 0x2 and mFolder is
        // null, so the icon and text are cleared.
        if ((dirtyFlags & 0x3L) != 0) {
            if (folder != null) {
                folderIcon = folder.getIcon();
                folderName = folder.getName();
            }
            this.iconView.setImageDrawable(folderIcon);
            TextViewBindingAdapter.setText(this.nameView, folderName);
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
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (2 == variableId) {
            setFolder((RemoteFolder) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setFolder(RemoteFolder folder) {
        this.mFolder = folder;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
}
