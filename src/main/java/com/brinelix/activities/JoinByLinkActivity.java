/*
 * Joins a conference from a deep link whose authority carries the link session id or a logging
 * command and whose path points to the connection info. onStart parses the link and starts loading
 * that info through a ConnectionInfoLoader with a JoinByLinkLoaderDelegate. onJoinInfoReceived
 * then either shows an error dialog that ends the activity, or stores the session id and sets
 * joinPending. The actual join only starts when onSessionClosed sees that flag, or when the user
 * presses join or enters a password. joinSession sends all gathered link fields to SessionService
 * as intent extras.
 */
package com.brinelix.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.brinelix.SessionService;
import com.brinelix.fcc.ConnectionInfoLoader;
import com.brinelix.fcc.FccLog;
import com.brinelix.fcc.Session;
import com.openscape.oswebcollab.R;

import app.text.StringHelper;
import app.ui.JoinByLinkLoaderDelegate;

import java.text.DateFormat;
import java.util.Date;

public class JoinByLinkActivity extends WelcomeActivity {
    /**
     * Value of receivedSessionId meaning the server reported no session id; it is also the default
     * until one is received.
     */
    public static final int NO_SESSION_ID = 0;
	public String linkServersList = "";
	public String linkServersUrl = "";
	public String linkSessionId = "";
	/**
	 * Set only by the last branch of onJoinInfoReceived and passed to SessionService as the
	 * "sessionId" extra.
	 */
	public int receivedSessionId;
	/**
	 * Empty until onPasswordEntered stores what the user typed.
	 */
	public String password = "";
	/**
	 * Set when a valid session id arrives and cleared by the next onSessionClosed, which then
	 * starts the join.
	 */
	public boolean joinPending = false;
	public boolean ready = false;

	@Override
	public void onStart() {
		super.onStart();
		View buttonCreateSession = findViewById(R.id.createSession);
		buttonCreateSession.setVisibility(View.GONE);
		View helpButton = findViewById(R.id.welcome_help);
		helpButton.setVisibility(View.GONE);
		// The create-session and help buttons are hidden, and the activity stays not ready until
		// the connection info is loaded.
		setReady(false);

		final Uri startUrl = getIntent().getData();

		if (null == startUrl) {
			Log.i("BrinelixJoinByLink", "no url given");
			showErrorById(R.string.join_error_invalid_link);
		} else {
			Log.i("BrinelixJoinByLink", "attached url:" + startUrl
					+ " startUrl.getEncodedAuthority():"
					+ startUrl.getEncodedAuthority()
					+ " startUrl.getEncodedPath():"
					+ startUrl.getEncodedPath()
					+ " startUrl.getEncodedSchemeSpecificPart():"
					+ startUrl.getEncodedSchemeSpecificPart());

			String id = startUrl.getEncodedAuthority();
			if (TextUtils.isEmpty(id)) {
				showErrorById(R.string.join_error_invalid_link);
				return;
			}
			// "log_..." links only change the logging configuration
			if (id.startsWith("log_")) {
				// Any other "log_" value matches no case, so the logging settings stay the same
				// but the app still returns to WelcomeActivity. The cases set default and verbose
				// to false/false for clear, false/true for verbose, and true/false for default.
				switch (id) {
				case "log_clear":
					applyLogging(false, false);
					break;
				case "log_verbose":
					applyLogging(false, true);
					break;
				case "log_default":
					applyLogging(true, false);
					break;
				}
				Intent i = new Intent(this, WelcomeActivity.class);
				startActivity(i);
				finish();
				return;
			}
			String path = startUrl.getEncodedPath();

			linkSessionId = id;

			if (!TextUtils.isEmpty(path)) {
				// Drops the leading slash, so "/base" becomes "base" and the loader is asked for
				// "base/content/conninfo.xml".
				path = path.substring(1);

				String fileName = StringHelper.concat(path, "/content/conninfo.xml");
				ConnectionInfoLoader loader = new ConnectionInfoLoader();

				loader.getConnectionInfo(this,
						fileName, new JoinByLinkLoaderDelegate(
								this));
			} else {
				showErrorById(R.string.join_error_invalid_link);
			}
		}
	}

	public final void applyLogging(boolean enabled, boolean verbose) {
		
		// Both flags are persisted before logging is reinitialised with the same values.
		SharedPreferences.Editor e = getAppServices().preferences.edit();
		e.putBoolean("logging_default_enabled", enabled);
		e.apply();

		e = getAppServices().preferences.edit();
		e.putBoolean("logging_verbose_enabled", verbose);
		e.apply();
		
		FccLog.initLogging(enabled, verbose);
	}

	/** Shows the join controls once the connection info is loaded (true), or the loading indicator. */
	public void setReady(boolean ready) {
		this.ready = ready;
		setLoading(ready);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		super.onServiceConnected(name, service);
		// The join controls wait for the connection info, also once the service is bound.
		setLoading(ready);
	}

	public final void showErrorById(int id) {
		String error = getString(id);
		showErrorDialog(error);
	}

	public final void showErrorDialog(String error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.join_error_title)
				.setMessage(error)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}

						})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();

	}

	@Override
	public void onSessionClosed(Session session) {
		super.onSessionClosed(session);

		// The flag is cleared before posting, so another session close cannot start a second join.
		// The join is posted to the UI thread.
		if (joinPending) {
			joinPending = false;
			try {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						joinSession();
					}
				});
			} catch (Exception ex) {
				Log.e("BrinelixJoinByLink",
						StringHelper.newStringBuilder("ex.getMessage():")
								.append(ex.getMessage()).toString());
			}
		}
	}

	@Override
	public void onPasswordEntered(String password) {
		this.password = password;
		joinSession();
	}

	@Override
	public void onButtonJoin(View view) {
		joinSession();
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
	}

	@Override
	public void onJoinInfoReceived(final int id, final boolean sessionDoesNotExist, final long reservedFrom) {
		Log.i("BrinelixJoinByLink", "onJoinInfoReceived, sessionId:"+id+", doesNotExist:"+sessionDoesNotExist+", startsAt:"+reservedFrom);
		
		// The checks run in this order. A missing session always gives the invalid-link error,
		// even when an id is present. An id of zero gives the reservation message when a start
		// time is known, and the invalid-link error otherwise.
		if (sessionDoesNotExist) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					showErrorResource(JoinByLinkActivity.this, R.string.join_error_invalid_link);
				}
			});
		} else if (id == NO_SESSION_ID && reservedFrom > 0) {
			// The session id is still unknown and the reservation start time is known.
			// We tell the user about that date.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// reservedFrom is in seconds and Date needs milliseconds, so 1500 becomes
					// 1500000.
					Date date = new Date(reservedFrom*1000);
					DateFormat time = android.text.format.DateFormat
							.getTimeFormat(getApplicationContext());
					DateFormat dateFormat = android.text.format.DateFormat
							.getDateFormat(getApplicationContext());

					String formattedDate = dateFormat.format(date);
					String formattedTime = time.format(date);
					
					String msg = getString(R.string.join_reservation_not_yet_startet);
					msg += " " + formattedDate;
					msg += " " + formattedTime;
					
					showErrorDialog(msg);
				}
			});
		}else if (id == NO_SESSION_ID) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					showErrorResource(JoinByLinkActivity.this, R.string.join_error_invalid_link);
				}
			});
		} else {
			// No join starts here; it waits for onSessionClosed to see joinPending.
			receivedSessionId = id;
			joinPending = true;
		}
	}

	/**
	 * Static helper so the anonymous Runnables can show an error through the outer activity.
	 */
	public static void showErrorResource(JoinByLinkActivity act, int id) {
		String error = act.getString(id);
		act.showErrorDialog(error);
	}

	public final void joinSession() {
		String sessionName = readSessionName();

		// A missing name is sent as an empty string, so the "name" extra is never null.
		if (sessionName == null) {
			sessionName = "";
		}

		// pendingStart and setLoading are inherited from WelcomeActivity and are set before the
		// service is started.
		pendingStart = true;
		setLoading(false);

		Intent i = new Intent(this, SessionService.class);
		// These extra keys must match the ones SessionService reads; note that the servers URL key
		// is spelled "linkServersURL".
		i.putExtra("name", sessionName);
		i.putExtra("linkSessionId", linkSessionId);
		i.putExtra("linkServersList", linkServersList);
		i.putExtra("linkServersURL", linkServersUrl);
		i.putExtra("sessionId", receivedSessionId);

		i.putExtra("password", password);
		startService(i);
	}
}
