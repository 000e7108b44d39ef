/*
 * Forwards spinner selections to the desktop sharing monitor setting of the session service.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.brinelix.SessionService;
import com.brinelix.activities.RemoteSessionActivity;

public final class MonitorSelectedListener implements AdapterView.OnItemSelectedListener {

    public final RemoteSessionActivity activity;
    public final SessionService service;

    public MonitorSelectedListener(RemoteSessionActivity aActivity, SessionService aService) {
        activity = aActivity;
        service = aService;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 never selects a monitor; position n selects monitor n - 1, so position 2
        // picks monitor 1.
        if (position == 0) {
            return;
        }
        // monitorSelection remembers the last applied position, so selecting it again sends
        // nothing.
        if (activity.monitorSelection != position) {
            service.desktopSharing.setMonitor(position - 1);
            activity.monitorSelection = position;
        }
    }
}
