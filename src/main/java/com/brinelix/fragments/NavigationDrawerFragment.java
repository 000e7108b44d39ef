/*
 * Shows a list drawer whose rows come from SessionNavigationAdapter and reports each selection to
 * the host activity, which onAttach requires to implement NavigationDrawerCallbacks. A row tap
 * goes to selectItem with the row id, which checks the matching row, can close the drawer, and
 * passes both id and position to the callback. The selected id survives recreation:
 * onSaveInstanceState stores it, onCreate reads it back, and onCreateView checks that row again.
 * While the drawer is open, the options menu switches to the global menu and the header shows
 * sessionId.
 */
package com.brinelix.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.openscape.oswebcollab.R;

import app.remote.input.SessionNavigationAdapter;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */
public class NavigationDrawerFragment extends Fragment
{

	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	public NavigationDrawerCallbacks mCallbacks;
	public DrawerLayout mDrawerLayout;
	public ListView mDrawerList;
	public View mFragmentContainerView;
	public SessionNavigationAdapter adapter;

	public static final int DEFAULT_POSITION = 0;

	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	public ActionBarDrawerToggle mDrawerToggle;

	// Session id shown in the drawer header.
	public int sessionId;

	public boolean mNavigationDrawerLearned = false;
	/**
	 * Minus one means nothing selected yet; it is not among the adapter's ids, so indexOf gives
	 * position -1 for it.
	 */
	public long mCurrentSelectedId = -1L;

	public long mDefaultSelectedId = 3;
	public boolean mHasShownDrawer = false;


	// True if there has been a state restore.
	public boolean mFromSavedInstanceState;


	public NavigationDrawerFragment()
	{
	}

	public final void selectItem(long id, boolean closeDrawer)
	{
		mCurrentSelectedId = id;
		// The position is looked up by id rather than taken from the click, so a restored or
		// programmatic id maps to its current row; an id absent from itemIds gives -1.
		int position = adapter.itemIds.indexOf(id);
		Log.i("FVNavDrawerFragment", "selectItem, id:" + id + " closeDrawer:" + closeDrawer + " position:" + position);
		if (mDrawerList != null)
		{
			mDrawerList.setItemChecked(position, true);
		}
		if (mDrawerLayout != null && closeDrawer)
		{
			mDrawerLayout.closeDrawer(mFragmentContainerView, true);
		}
		// Checking mCallbacks keeps a selection made after onDetach from reaching an activity that
		// is gone.
		if (mCallbacks != null && adapter != null)
		{
			// position is derived from adapter.itemIds and may be -1, so callers should rely on id.
			mCallbacks.onItemSelected(id, position);
		}
	}

	public final void showSessionId()
	{
		// The header lives inside mFragmentContainerView, so that view must be set before this is
		// called; a layout without the header view makes this a silent no-op.
		TextView sessionIdView = (TextView) mFragmentContainerView.findViewById(R.id.navigation_session_id);
		if (sessionIdView == null)
		{
			return;
		}
		sessionIdView.setText(String.valueOf(sessionId));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null)
		{
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The global menu and standard title are only set up while the drawer is open; with the
		// drawer closed, or no mDrawerLayout, the fragment adds nothing.
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView))
		{
			inflater.inflate(R.menu.global, menu);
			ActionBar actionBar = getActivity().getActionBar();
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			showSessionId();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.i("FVNavDrawerFragment", "onCreateView");
		View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		mDrawerList = (ListView) view.findViewById(R.id.navigation_list);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
			{
				selectItem(id, true);
			}
		});
		adapter = new SessionNavigationAdapter(getActivity());
		mDrawerList.setAdapter(adapter);
		// Runs after onCreate, so a restored id is checked again. For example, a saved id found at
		// index 2 of itemIds checks row 2, while the default -1 gives index -1.
		mDrawerList.setItemChecked(adapter.itemIds.indexOf(mCurrentSelectedId), true);
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (mDrawerToggle != null)
		{
			// Home button toggles the drawer while the drawer indicator is enabled
			if (mDrawerToggle.onOptionsItemSelected(item))
			{
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Without this, Android would not call onCreateOptionsMenu or onOptionsItemSelected on
		// this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			mCallbacks = (NavigationDrawerCallbacks) activity;
		}
		catch (ClassCastException e)
		{
			// The cast fails when the activity does not implement the interface; rethrowing with
			// this message names the contract that was broken.
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i("FVNavDrawerFragment", "onCreate");
		super.onCreate(savedInstanceState);

		// An unset preference reads as false.
		mNavigationDrawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);

		if (savedInstanceState != null)
		{
			Log.i("FVNavDrawerFragment", "savedInstanceState != null");
			// The key must match the one written in onSaveInstanceState.
			mCurrentSelectedId = savedInstanceState.getLong("selected_navigation_drawer_id");
			mFromSavedInstanceState = true;
		}
		Log.i("FVNavDrawerFragment", "mFromSavedInstanceState:" + mFromSavedInstanceState);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared so selectItem stops calling into the detached activity.
		mCallbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		Log.i("FVNavDrawerFragment", "onSaveInstanceState, mCurrentSelectedId:" + mCurrentSelectedId);
		super.onSaveInstanceState(outState);
		// The selected id is stored under the key that onCreate reads back.
		outState.putLong("selected_navigation_drawer_id", mCurrentSelectedId);
	}

	public interface NavigationDrawerCallbacks
	{
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onItemSelected(long id, int position);
	}

}
