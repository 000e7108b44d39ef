/*
 * Observes connection requests for a remote service and turns each one into a join. It creates a
 * local session through the bound service, joins the remote service with the given information,
 * subscribes the activity to session events and then clears the request.
 */
package app.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.remote.input.SessionBinder;
import app.remote.RemoteBrowser;
import com.brinelix.SessionService;
import com.brinelix.activities.RemoteManagerActivity;
import com.brinelix.fcc.ConnectToRemoteInformation;
import com.brinelix.fcc.Session;

public final class RemoteConnectObserver implements Observer<ConnectToRemoteInformation> {

    public final RemoteManagerActivity activity;

    public RemoteConnectObserver(RemoteManagerActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public void onChanged(ConnectToRemoteInformation info) {
        SessionBinder sessionBinder;
        SessionService sessionService;
        // A null value means there is no pending request; this observer itself posts null after
        // handling one.
        if (info != null) {
            sessionBinder = activity.serviceBinder;
            sessionService = sessionBinder != null ? sessionBinder.service : null;
            // Without a bound service there is no session to join with, so nothing is done.
            if (sessionService == null) return;
            // localSession is read only after createLocalSession(true) has run, so the join and
            // the listener registration follow its creation.
            sessionService.createLocalSession(true);
            sessionService.localSession.joinRemoteService(info);
            Session localSession = sessionService.localSession;
            localSession.getListener().addListener(activity);
            RemoteBrowser remoteBrowser = activity.controller;
            if (remoteBrowser != null) {
                MutableLiveData<ConnectToRemoteInformation> connectLive = remoteBrowser.connectLive;
                if (connectLive != null) {
                    // Clearing the live value keeps the same request from being joined again if it
                    // is delivered to an observer once more.
                    connectLive.setValue(null);
                }
            }
        }
    }
}
