package app.session.ui;

import com.brinelix.fragments.NavigationDrawerFragment;

/**
 * Syncs the drawer toggle's indicator with the drawer state when run. mDrawerToggle must be set by
 * then.
 */
public class DrawerRefreshTask implements Runnable {

    public final NavigationDrawerFragment fragment;

    @Override
    public void run() {
        fragment.mDrawerToggle.syncState();
    }

    public DrawerRefreshTask(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }
}
