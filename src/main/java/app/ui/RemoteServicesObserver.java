package app.ui;

import com.brinelix.activities.RemoteManagerActivity;

import java.util.ArrayList;

/**
 * Passes each emitted value, which must be an ArrayList, to the activity's service list.
 */
public final class RemoteServicesObserver<T> implements c.n.m {

    public final RemoteManagerActivity activity;

    public RemoteServicesObserver(RemoteManagerActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public void a(Object t) {
        ArrayList arrayList = (ArrayList) t;
        RemoteManagerActivity remoteManagerActivity = activity;
        remoteManagerActivity.updateServiceList(arrayList);
    }
}
