/*
 * Defers restoring the welcome screen until it is run, keeping the activity and the pop choice
 * from construction.
 */
package app.ui;

import com.brinelix.activities.WelcomeActivity;

public class OpenSessionActivityRunnable implements Runnable {

    public final WelcomeActivity activity;
    /**
     * Passed as restoreWelcome's third argument; the second argument is always true here.
     */
    public final boolean popFragment;

    public OpenSessionActivityRunnable(WelcomeActivity aActivity, boolean aPopFragment) {
        activity = aActivity;
        popFragment = aPopFragment;
    }

    @Override
    public void run() {
        // Restores the welcome screen, popping back to its fragment only when asked, and opens
        // SessionActivity.
        WelcomeActivity.restoreWelcome(activity, true, popFragment);
    }

}
