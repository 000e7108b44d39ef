package app.ui;

import com.brinelix.activities.WelcomeActivity;

public class ShowDialogRunnable implements Runnable {

    public final WelcomeActivity activity;
    public final boolean forceRefresh;

    public ShowDialogRunnable(WelcomeActivity aActivity, boolean aForceRefresh) {
        activity = aActivity;
        forceRefresh = aForceRefresh;
    }

    @Override
    public void run() {
        // Restores the welcome screen with true as the second argument; the refresh is forced only
        // when requested.
        WelcomeActivity.restoreWelcome(activity, true, forceRefresh);
    }

}
