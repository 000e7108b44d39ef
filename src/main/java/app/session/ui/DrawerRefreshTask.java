package app.session.ui;

import com.brinelix.fragments.NavigationDrawerFragment;

/**
 * Refreshes the drawer fragment's session binder when run. sessionBinder must be set by then.
 */
public class DrawerRefreshTask implements Runnable {

    public final NavigationDrawerFragment fragment;

    @Override
    public void run() {
        fragment.sessionBinder.refresh();
    }

    public DrawerRefreshTask(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }
}
