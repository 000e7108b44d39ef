/*
 * Shows the new session's number, read from the fragment's "sessionId" argument, next to a cancel
 * button that asks the host WelcomeActivity to cancel creation.
 */
package app.session.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinelix.activities.WelcomeActivity;
import com.openscape.oswebcollab.R;

public class CreateSessionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session_create, container, false);

        // The host activity must be a WelcomeActivity; the cast happens at click time.
        view.findViewById(R.id.cancelCreateSessionButton).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ((WelcomeActivity) getActivity()).cancelCreate();
            }
        });

        // Arguments must be set before the view is created, because the bundle is read without a
        // null check.
        Bundle data = getArguments();
        String sessionId = data.getString("sessionId");

        ((TextView) view.findViewById(R.id.sessionNumberField)).setText(sessionId);

        return view;
    }
}
