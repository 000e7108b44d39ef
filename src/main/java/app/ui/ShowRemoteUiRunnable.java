package app.ui;

import android.widget.RelativeLayout;

import com.brinelix.activities.RemoteManagerActivity;

public final class ShowRemoteUiRunnable implements Runnable {

    public final RemoteManagerActivity activity;

    public ShowRemoteUiRunnable(RemoteManagerActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public final void run() {
        RelativeLayout relativeLayout = activity.binding.rlRemoteManager;
        // 0 is View.VISIBLE and 8 is View.GONE, so this shows the remote manager and hides the
        // loading layout.
        relativeLayout.setVisibility(0);
        RelativeLayout relativeLayout2 = activity.binding.rlLoading;
        relativeLayout2.setVisibility(8);
    }
}
