/*
 * Drawer toggle that makes the owning fragment's activity rebuild its options menu once the drawer
 * fully opens or closes. On the first open it also records in the default shared preferences that
 * the user has learned the drawer.
 */
package app.session.ui;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brinelix.fragments.NavigationDrawerFragment;

public class NavigationDrawerToggle extends ActionBarDrawerToggle {

    public final NavigationDrawerFragment drawerFragment;

    public NavigationDrawerToggle(NavigationDrawerFragment navigationDrawerFragment, Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);

        this.drawerFragment = navigationDrawerFragment;
    }

    @Override
    public void onDrawerOpened(View drawerView) {

        super.onDrawerOpened(drawerView);

        NavigationDrawerFragment fragment = this.drawerFragment;
        // The fragment may already be detached when the callback arrives, and getActivity could
        // then be null, so nothing more is done.
        if (!fragment.isAdded())
        {
            return;
        }

        if (!fragment.mNavigationDrawerLearned)
        {
            fragment.mNavigationDrawerLearned = true;
            // The in-memory flag is set first so that later opens skip the write; apply saves
            // asynchronously.
            PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit().putBoolean("navigation_drawer_learned", true).apply();
        }

        // Lets the options menu reflect that the drawer is now open.
        this.drawerFragment.getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);

        NavigationDrawerFragment fragment = this.drawerFragment;
        if (!fragment.isAdded())
            return;
        fragment.getActivity().invalidateOptionsMenu();
    }
}
