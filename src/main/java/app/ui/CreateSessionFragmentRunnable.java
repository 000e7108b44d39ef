/*
 * Opens the session creation screen when run: it builds a CreateSessionFragment whose arguments
 * carry the session id as text, then swaps that fragment into the activity's container.
 */
package app.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import app.session.ui.CreateSessionFragment;
import com.brinelix.activities.WelcomeActivity;
import com.openscape.oswebcollab.R;

public class CreateSessionFragmentRunnable implements Runnable {

    public final WelcomeActivity activity;
    public final int sessionId;

    public CreateSessionFragmentRunnable(WelcomeActivity aActivity, int aSessionId) {
        activity = aActivity;
        sessionId = aSessionId;
    }

    @Override
    public void run() {
        Fragment fragment = new CreateSessionFragment();
        Bundle bundle = new Bundle();
        // Only positive ids are passed on, as decimal text: 42 becomes "42", while 0 or -3 become
        // an empty string.
        if (sessionId > 0) {
            bundle.putString("sessionId", "" + sessionId);
        } else {
            bundle.putString("sessionId", "");
        }
        fragment.setArguments(bundle);
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        // Recording the transaction on the back stack lets the back button restore the fragment
        // that was replaced.
        transaction.addToBackStack("creatingFragment");
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }
}
