/*
 * Keeps the participant list in step with the session. onCreateView builds the adapter and list.
 * onSessionBound registers the fragment as a session listener and refills the adapter's groups
 * from the session's clients. The join, update and leave callbacks post adapter changes through
 * postToList, and unbindSession removes the listener again. A tap opens a dialog whose rename,
 * disconnect and cancel listeners get this fragment. activeDialog is kept so that onDestroyView
 * can dismiss the dialog.
 */
package com.brinelix.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.brinelix.DisplayError;
import com.brinelix.EnabledModules;
import com.brinelix.LoginResult;
import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fcc.SessionListener;
import com.openscape.oswebcollab.R;

import app.session.list.ParticipantListAdapter;
import app.session.ui.DisconnectClientListener;
import app.session.ui.ParticipantDialogCancelListener;
import app.session.ui.RenameClientListener;
import app.session.ui.SessionFragment;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Lists the session's participants, grouped moderator, active, passive, and follows joins,
 * updates and leaves. Tapping a participant offers to rename or disconnect it. Session callbacks
 * may arrive off the UI thread, so adapter changes are posted to it.
 */
public class SessionParticipantFragment extends SessionFragment implements SessionListener, AdapterView.OnItemClickListener
{
	/**
	 * Set in onSessionBound and cleared in unbindSession; the fragment is registered as a session
	 * listener only while this is non-null.
	 */
	public Session session;
	public ParticipantListAdapter adapter;

	/**
	 * The open rename/disconnect dialog, null when none is open.
	 */
	public AlertDialog activeDialog;

	/**
	 * Id of the participant the open dialog is about.
	 */
	public int selectedClientId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_session_participants, container, false);
		// The adapter is made with the view and filled by onSessionBound, so the view has to exist
		// before a session is bound.
		adapter = new ParticipantListAdapter(getActivity());
		ListView listView = (ListView) view.findViewById(R.id.participants_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onSessionBound()
	{
		session = getSession();
		if (session == null)
		{
			Log.w("SessionParticipantFrag", "session == null");
			return;
		}
		// The listener comes first: changes it posts run after the list below is filled.
		session.getListener().addListener(this);

		// Emptying every group first keeps a second bind from listing the clients of an earlier
		// bind twice.
		for (TreeMap<Integer, SessionClient> group : adapter.participantGroups)
		{
			group.clear();
		}
		ArrayList<SessionClient> clients = session.getClients();
		// A null client list leaves the groups empty rather than failing.
		if (clients != null)
		{
			for (SessionClient client : clients)
			{
				adapter.addParticipant(client);
			}
		}
		// Observers are told once, after the whole list has been rebuilt.
		adapter.notifyObservers();
	}

	@Override
	public void unbindSession()
	{
		// The check makes a repeated unbind harmless, and removing the listener undoes the
		// addListener in onSessionBound, so callbacks stop.
		if (session != null)
		{
			session.getListener().removeListener(this);
			session = null;
		}
		super.unbindSession();
	}

	@Override
	public void onDestroyView()
	{
		if (activeDialog != null)
		{
			// Dismissed here so the dialog, whose listeners hold this fragment, does not outlive
			// the fragment's view.
			activeDialog.dismiss();
			activeDialog = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		SessionClient client = (SessionClient) adapter.getItem(position);
		// Positions for which the adapter gives no client are ignored.
		if (client == null)
		{
			return;
		}
		// Kept on the fragment, which every dialog listener receives.
		selectedClientId = client.getId();

		EditText nameInput = new EditText(getActivity());
		// The edit field starts with the current name, which is also the dialog's title.
		nameInput.setText(client.getName());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(client.getName());
		builder.setView(nameInput);
		builder.setPositiveButton(R.string.session_participant_rename, new RenameClientListener(this, nameInput, client));
		builder.setNegativeButton(R.string.session_participant_disconnect, new DisconnectClientListener(this, client));
		builder.setOnCancelListener(new ParticipantDialogCancelListener(this));
		// show returns the dialog, which is stored so onDestroyView can close it.
		activeDialog = builder.show();
	}

	/**
	 * Runs the adapter change on the UI thread; dropped once the fragment has no activity.
	 */
	public final void postToList(Runnable change)
	{
		Activity activity = getActivity();
		if (activity == null)
		{
			// Once the fragment is detached there is no activity, and a change posted then is
			// dropped; the next bind rebuilds the list from the session.
			return;
		}
		// runOnUiThread runs the change at once when already on the UI thread, and queues it
		// otherwise.
		activity.runOnUiThread(change);
	}

	@Override
	public void onSessionClientJoined(final SessionClient sessionClient)
	{
		postToList(new Runnable()
		{
			@Override
			public void run()
			{
				adapter.addParticipant(sessionClient);
			}
		});
	}

	/**
	 * The permission may have changed, so the client is taken out of its old group first.
	 */
	@Override
	public void onSessionClientUpdated(final SessionClient sessionClient)
	{
		postToList(new Runnable()
		{
			@Override
			public void run()
			{
				// Example: a client promoted from passive to active is removed from the passive
				// group by id, then added back and lands in the active group.
				adapter.removeParticipant(sessionClient.getId());
				adapter.addParticipant(sessionClient);
			}
		});
	}

	@Override
	public void onSessionClientLeft(final int userId)
	{
		postToList(new Runnable()
		{
			@Override
			public void run()
			{
				adapter.removeParticipant(userId);
			}
		});
	}

	/**
	 * The remaining session callbacks do not affect the participant list and are left empty.
	 */
	@Override
	public void onChangedAccessControl(int slot, int permission) { }

	@Override
	public void onSessionSessionError(int reason, String message) { }

	@Override
	public void onJoinInfoReceived(int permission, boolean waitingForOwners, long startedTime) { }

	@Override
	public void onSessionJoined() { }

	@Override
	public void onSessionUserLoginError(int brinelixErrorCode, int loginErrorCode) { }

	@Override
	public void onSessionUserLoginSuccess(LoginResult loginResult) { }

	@Override
	public void onSessionCreated(int sessionId) { }

	@Override
	public void onSessionConnectionInfo(int info) { }

	@Override
	public void onSessionConnectionStateChanged(int sessionConnectionState) { }

	@Override
	public void onSessionDisplayError(DisplayError err) { }

	@Override
	public void onSessionModulePermissionUpdated(EnabledModules permission) { }

	@Override
	public void onSessionError(int category, int reason, String message) { }
}
