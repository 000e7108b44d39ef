/*
 * Forwards each emitted string to the activity: kind 0 replaces the window title, every other kind
 * the action bar subtitle; nothing is stored between updates.
 */
import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.Observer;

import com.brinelix.activities.RemoteManagerActivity;

/**
 * Shows a text stream of RemoteBrowser on the activity's action bar. Kind 0 (titleLive) sets the
 * title, kind 1 (statusLive) sets the subtitle, the status line.
 */
public final class LiveDataObserver implements Observer<String> {

    public final int kind;
    public final RemoteManagerActivity activity;

    public LiveDataObserver(int kind, RemoteManagerActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onChanged(String text) {
        if (kind == 0) {
            activity.setTitle(text);
        } else {
            ActionBar actionBar = activity.getSupportActionBar();
            // An activity without a support action bar drops subtitle updates instead of failing.
            if (actionBar != null) {
                actionBar.setSubtitle(text);
            }
        }
    }
}
