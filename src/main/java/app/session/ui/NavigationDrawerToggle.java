package app.session.ui;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;

import com.brinelix.fragments.NavigationDrawerFragment;

public class NavigationDrawerToggle extends c.b.c.b_2 {

    public final NavigationDrawerFragment drawerFragment;

    public NavigationDrawerToggle(NavigationDrawerFragment navigationDrawerFragment, Activity activity, c.k.a.b_2 drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);

        this.drawerFragment = navigationDrawerFragment;
    }

    /**
     * Drawer opened. The first time, it marks the drawer as learned and persists that. The options
     * menu is then rebuilt. Skipped once the fragment is detached.
     */
    @Override
    public void b(View drawerView) {

        super.e(1);

        if(e) {
            a_4.a(this.g);
        }

        NavigationDrawerFragment fragment = this.drawerFragment;
        if (!fragment.isAdded())
        {
            return;
        }

        if (!fragment.navigationDrawerLearned)
        {
            // The in-memory flag is set first, so later opens skip the preference write.
            fragment.navigationDrawerLearned = true;
            PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit().putBoolean("navigation_drawer_learned", true).apply();
        }

        this.drawerFragment.getActivity().invalidateOptionsMenu();
    }

    /**
     * Drawer closed: only the options menu is rebuilt, and only while the fragment is attached.
     */
    @Override
    public void d(View drawerView) {
        super.e(0);

        if(e) {
            a_4.a(this.f);
        }

        NavigationDrawerFragment fragment = this.drawerFragment;
        if (!fragment.isAdded())
            return;
        fragment.getActivity().invalidateOptionsMenu();
    }
}
