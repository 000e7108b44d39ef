/*
 * Click listener bound to one folder. A click asks the remote manager activity to navigate up to
 * that folder, so each folder view needs its own listener instance.
 */
package app.ui;

import android.view.View;

import com.brinelix.activities.RemoteManagerActivity;
import com.brinelix.manager.model.RemoteFolder;

public final class RemoteFolderClickListener implements View.OnClickListener {

    public final RemoteManagerActivity activity;
    public final RemoteFolder folder;

    public RemoteFolderClickListener(RemoteManagerActivity aActivity, RemoteFolder aFolder) {
        activity = aActivity;
        folder = aFolder;
    }

    @Override
    public final void onClick(View view) {
        activity.navigateUp(folder);
    }
}
