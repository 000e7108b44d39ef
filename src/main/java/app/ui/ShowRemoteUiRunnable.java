/*
 * Switches the remote manager screen from its loading state to its content. As a Runnable it can
 * be posted to the UI thread, where view changes must run.
 */
package app.ui;

import android.view.View;

import com.brinelix.activities.RemoteManagerActivity;

public final class ShowRemoteUiRunnable implements Runnable {

    public final RemoteManagerActivity activity;

    public ShowRemoteUiRunnable(RemoteManagerActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public final void run() {
        // Shows the remote manager and hides the loading layout.
        activity.binding.rlRemoteManager.setVisibility(View.VISIBLE);
        activity.binding.rlLoading.setVisibility(View.GONE);
    }
}
