/*
 * Replaces the whole contents of the activity's folder list adapter with each folder list it
 * receives. It then asks the adapter to redraw every row.
 */
package app.ui

import androidx.lifecycle.Observer

import app.dialog.FolderAdapter
import com.brinelix.activities.RemoteManagerActivity
import com.brinelix.manager.model.RemoteFolder

import java.util.ArrayList

class FolderListObserver(private val activity: RemoteManagerActivity) : Observer<Any> {

    override fun onChanged(data: Any) {
        // Data must be an ArrayList<RemoteFolder>; anything else throws ClassCastException.
        val folders = data as ArrayList<RemoteFolder>

        // The folder RecyclerView's adapter must be a FolderAdapter, or this cast throws.
        val folderAdapter = activity.binding.rvFolders.adapter as FolderAdapter
        folderAdapter.folders.clear()
        folderAdapter.folders.addAll(folders)
        folderAdapter.notifyDataSetChanged()
    }
}
