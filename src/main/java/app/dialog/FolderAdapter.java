/*
 * Lists RemoteFolder entries in a RecyclerView, one data-bound row per folder, and forwards a
 * tapped row's folder to an ExplorerListener. The folders list starts empty and is filled by
 * callers. Item count, binding and click lookup all read it by position, so it must hold the same
 * items the view was last told about.
 */
package app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.brinelix.manager.model.RemoteFolder;
import com.openscape.oswebcollab.R;

import java.util.ArrayList;

import app.ui.binding.FolderEntryBinding;
import kotlin.jvm.internal.Intrinsics;

public final class FolderAdapter extends RecyclerView.Adapter {
    public final ArrayList<RemoteFolder> folders;

    public final ExplorerListener listener;

    @Override
    public int getItemCount() {
        return this.folders.size();
    }

    public FolderAdapter(ExplorerListener explorerListener) {
        Intrinsics.checkParameterIsNotNull(explorerListener, "listener");
        this.listener = explorerListener;
        this.folders = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // attachToParent is false because RecyclerView adds the row itself; the parent is passed
        // only so the row gets its layout parameters.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R.layout.rm_list_folder_entry, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(binding, "DataBindingUtil.inflate(…der_entry, parent, false)");
        return new FolderViewHolder((FolderEntryBinding) binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Rows are recycled, so each bind replaces the folder on an existing binding rather than
        // creating a new one.
        RemoteFolder folder = this.folders.get(position);
        Intrinsics.checkExpressionValueIsNotNull(folder, "folders[position]");
        ((FolderViewHolder) holder).binding.setFolder(folder);
    }

    public final class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final FolderEntryBinding binding;

        public FolderViewHolder(FolderEntryBinding folderEntryBinding) {
            super(folderEntryBinding.getRoot());
            this.binding = folderEntryBinding;
            folderEntryBinding.getRoot().setOnClickListener(this);
            folderEntryBinding.executePendingBindings();
        }

        @Override
        public void onClick(View view) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            // Looks up the folder at click time by the holder's current position instead of
            // keeping the bound object, so the click reports whatever the list holds at that
            // position now.
            RemoteFolder folder = FolderAdapter.this.folders.get(getAdapterPosition());
            Intrinsics.checkExpressionValueIsNotNull(folder, "folders[adapterPosition]");
            listener.onFolderClick(folder);
        }
    }
}
