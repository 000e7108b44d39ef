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
    public void onItemSelected(AdapterView<?> adapterView, View adapterView2, int aItem, long j) {
        // Item 0 is not a monitor and is ignored; item n selects monitor n - 1. Selecting the
        // current item again sends nothing.
        if (aItem == 0) {
            return;
        }
        if (activity.monitorSelection != aItem) {
            service.desktopSharing.setMonitor(aItem - 1);
            activity.monitorSelection = aItem;
        }
    }
}
