/*
 * Base for fragments that use the session service: each one takes the activity's SessionBinder
 * while resumed and drops it on pause. bindSession is called from onResume, from onModuleEnabled
 * and from SessionMenuController.showPanel, and binds at most once per resume. Subclasses react in
 * onSessionBound. getSession reads the local session through the binder, so it returns null while
 * unbound.
 */
package app.session.ui;

import android.app.Fragment;
import android.util.Log;

import app.remote.input.SessionBinder;
import com.brinelix.activities.SessionActivity;
import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;

import java.security.InvalidParameterException;

abstract public class SessionFragment extends Fragment {


    public SessionBinder binder = null;

    public Session getSession() {
        if(binder == null) {
            return null;
        }

        if(binder.service == null) {
            return null;
        }

        return binder.service.localSession;
    }

    public void bindSession() {

        Log.i("SessionFragment", "initialise");
        if(binder != null) {
            Log.i("SessionFragment", "already initialised");
            return;
        }

        // A fragment that is not resumed is left unbound; its next onResume tries again.
        if(!isResumed()) {
            return;
        }

        SessionActivity act = (SessionActivity)this.getActivity();
        if(act == null) {
            throw new InvalidParameterException("invalid state in onResume - no activity available!");
        }

        SessionBinder sessionBinder = act.sessionBinder;

        if(binder != null) {
            throw new InvalidParameterException("there is already a sessionBinder set!");
        }

        // If the activity has no binder yet, the fragment stays unbound until a later bindSession
        // call.
        if(sessionBinder != null) {
            binder = sessionBinder;
            onSessionBound(); // nur in jeweiliger sessionFragment
        }

    }

    public void unbindSession() {

        binder = null;
    }

    public void onSessionBound() { }

    /**
     * The session enabled this fragment's module (two-pane layout): binds it now, since its
     * onResume may have come before the activity had a binder.
     */
    public void onModuleEnabled() {
        bindSession();
    }

    public void onClientChanged(SessionClient client) { }

    @Override
    public void onPause() {

        Log.i("SessionFragment", "onPause");
        // Dropping the binder here lets the next onResume bind again to whatever binder the
        // activity holds then.
        if (binder != null) {
            unbindSession();
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        Log.i("SessionFragment", "onResume");
        bindSession();
    }
}
