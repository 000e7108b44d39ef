/*
 * Observes the list of remote services and hands each new list, unchanged and possibly null, to
 * the activity's updateServiceList.
 */
package app.ui;

import androidx.lifecycle.Observer;

import com.brinelix.activities.RemoteManagerActivity;
import com.brinelix.manager.model.RemoteService;

import java.util.ArrayList;

public final class RemoteServicesObserver implements Observer<ArrayList<RemoteService>> {

    public final RemoteManagerActivity activity;

    public RemoteServicesObserver(RemoteManagerActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public void onChanged(ArrayList<RemoteService> services) {
        activity.updateServiceList(services);
    }
}
