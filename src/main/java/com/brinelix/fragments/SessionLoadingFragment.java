/*
 * Shows a static loading screen by inflating its layout, with no state of its own and no event
 * handling.
 */
package com.brinelix.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.openscape.oswebcollab.R;

public class SessionLoadingFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_session_loading, container, false);
    }
}
