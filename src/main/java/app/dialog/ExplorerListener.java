/*
 * Callbacks from the folder and service lists: a tapped folder, or a tapped service together with
 * its row view.
 */
package app.dialog;

import android.view.View;

import com.brinelix.manager.model.RemoteFolder;
import com.brinelix.manager.model.RemoteService;

public interface ExplorerListener {
    void onFolderClick(RemoteFolder remoteFolder);

    void onServiceClick(RemoteService remoteService, View view);
}
