/*
 * Runs an Android service that owns up to two conferencing sessions at once: a local session with
 * chat, video, audio and desktop sharing modules, and a bare remote-manager session.
 * onStartCommand reads the intent extras, may resolve an alternative server through
 * ConnectionInfoLoader, and then calls startSession. startSession builds the session objects on
 * the caller's thread and passes the create, join or link-join work to a single-thread executor.
 * Connection-state callbacks call requestLocalClose/requestRemoteClose, which queue
 * session.close() on that same executor, and closeLocalSession/closeRemoteSession, which notify
 * SessionServiceListener observers and clear state. The service stops itself once both sessions
 * are null.
 */
package com.brinelix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.brinelix.activities.RemoteManagerActivity;
import com.brinelix.activities.SessionActivity;
import com.brinelix.activities.WelcomeActivity;
import com.brinelix.fcc.Audio;
import com.brinelix.fcc.Chat;
import com.brinelix.fcc.ConnectionInfoLoader;
import com.brinelix.fcc.DesktopSharing;
import com.brinelix.fcc.RemoteManager;
import com.brinelix.fcc.RemoteSessionListener;
import com.brinelix.fcc.RemoteSessionListenerForwarder;
import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fcc.SessionListener;
import com.brinelix.fcc.Video;
import com.brinelix.fcc.VideoEncoder;
import com.brinelix.util.ListenerHandler;
import com.openscape.oswebcollab.R;

import app.remote.input.CreateSessionTask;
import app.remote.input.JoinLinkTask;
import app.remote.input.JoinSessionTask;
import app.remote.input.ScreenOffReceiver;
import app.remote.input.SessionBinder;
import app.remote.input.SessionServiceListener;
import app.audio.AudioRecorder;
import app.audio.SamplesListener;
import app.core.screen.ScreenDataProvider;
import app.session.ui2.PasswordCodec;

import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives local session events directly, remote session events through remoteListenerForwarder,
 * and screen-off events from receiver, all on this one object.
 */
public class SessionService extends Service
	implements com.brinelix.fcc.SessionListener, com.brinelix.fcc.RemoteSessionListener, ScreenOffReceiver.ScreenOffListener
{
    private static final String TAG = "BrinelixSessionServic";
	/**
	 * Set from the "forRemoteManager" extra on each start command; it chooses which activity and
	 * which texts the foreground notification uses.
	 */
	public boolean remoteManagerMode;

	/**
	 * Created in onCreate and handed to every client that binds; null before onCreate.
	 */
	public SessionBinder binder = null;
	public RemoteManager remoteManager;
    /**
     * Single-threaded, so create/join tasks, close requests and teardown runnables run one at a
     * time in submission order; a close queued after a create task waits for that task to finish.
     */
    public ExecutorService executor;
    public Session remoteSession = null;
	/**
	 * Wraps remoteSession and forwards its events to this service's RemoteSessionListener methods;
	 * closeRemoteSession removes it from the session's listener list.
	 */
	public RemoteSessionListenerForwarder remoteListenerForwarder;
    public Session localSession = null;
    public Chat chat = null;
    public Video video = null;
    public Audio audio = null;
    public AudioRecorder audioRecorder = null;
    public SamplesListener samplesListener = null;
	public DesktopSharing desktopSharing = null;

	/**
	 * Keeps askToShareScreen from raising a second prompt; set when a prompt is raised and cleared
	 * only by an access-control change of type 2.
	 */
	public boolean awaitingScreenShareResponse;

	/**
	 * Created in onCreate with this service as its listener, and unregistered in onDestroy through
	 * its own context.
	 */
	public ScreenOffReceiver receiver;

	public ScreenDataProvider screenDataProvider;

	/**
	 * Set by requestLocalClose so repeated close requests queue only one session.close();
	 * closeLocalSession resets it.
	 */
	public boolean localClosing = false;
	public boolean remoteClosing = false;

	/**
	 * Last state seen by onSessionConnectionStateChanged, used to drop repeated reports;
	 * closeLocalSession resets it to 0.
	 */
	public int localState = 0;
	public int remoteState = 0;

	/**
	 * Observers such as activities, told of sessions opening, closing and closed, of lost
	 * connections and of screen-share requests; each notification loop fetches the list again.
	 */
	public final ListenerHandler<SessionServiceListener> listeners = new ListenerHandler<>();


	// region - session control

	public final void askToShareScreen(int session)
	{
		Log.d(TAG, "askToShareScreen(" + session + ")");

		// Only one prompt may be outstanding, so a request that arrives before the flag is cleared
		// is dropped.
		if (awaitingScreenShareResponse)
		{
			Log.d(TAG, "askToShareScreen(" + session + ") aborting, already waiting for response");
			return;
		}

		awaitingScreenShareResponse = true;

		ArrayList<SessionServiceListener> toIterate = listeners.getListeners();
		if (toIterate.isEmpty())
		{
			Log.d(TAG, "askToShareScreen(" + session + ") no listeners");
			// nobody is attached, so the SessionActivity is started to ask for screen sharing
			Intent intent = SessionActivity.newScreensharingIntent(SessionService.this, session);
			startActivity(intent);
		}
		else
		{
            // Only SessionActivity listeners are asked; if listeners exist but none is a
            // SessionActivity, no prompt appears and the flag stays set.
            for (SessionServiceListener ev : listeners.getListeners()) {
                if (ev instanceof SessionActivity) {
                    ev.onAskToShareScreen(session);
                }
            }
		}
	}

	/**
	 * sessionId 0 creates a new session, and any other value joins that session. Each branch calls
	 * showForegroundNotification before queuing work, so the service is in the foreground while
	 * the task runs. The password argument reaches only the join task.
	 */
	public final void startSession(int sessionId, String password, String name, String serverList, String server, boolean forRemoteManager) {
		if (sessionId == 0) // no session id: create a new session
		{
			showForegroundNotification();

			if (forRemoteManager)
			{
				// The remote-manager session gets no media modules, and observers are notified
				// here because this path does not go through createLocalSession.
				remoteSession = new Session();
				remoteListenerForwarder = new RemoteSessionListenerForwarder(remoteSession);
				remoteListenerForwarder.getListeners().addListener(this);

				this.applyLicense(remoteSession);
				this.loadPermissionSettings(remoteSession);

				ArrayList<SessionServiceListener> toIterate = this.listeners.getListeners();
				for (int indListener = 0; indListener < toIterate.size(); ++indListener) {
					toIterate.get(indListener).onSessionOpened(remoteSession);
				}
			}
			else
			{
				createLocalSession(false);
			}

			executor.submit(new CreateSessionTask(this, forRemoteManager, name, serverList, server));
		}
		else
		{
			showForegroundNotification();

			createLocalSession(false);

			executor.submit(new JoinSessionTask(this, sessionId, name, password, serverList, server));
		}
	}

    /**
     * Runs the closing and closed notifications, detaches the forwarder and clears remote state;
     * it returns at once when no remote session exists, so a second call does nothing. Unlike the
     * local path it never calls close() or destroy() on the session.
     */
    public void closeRemoteSession()
	{
		if (remoteSession == null) {
			return;
		}

		ArrayList<SessionServiceListener> toIterate = listeners.getListeners();
		for (int indListener = 0; indListener < toIterate.size(); ++indListener) {
			toIterate.get(indListener).onSessionClosing(remoteSession);
		}

		// Cleared so that a later remote session can be closed again through requestRemoteClose.
		this.remoteClosing = false;

		remoteSession.getListener().removeListener(remoteListenerForwarder);

		toIterate = listeners.getListeners();
		for (int indListener = 0; indListener < toIterate.size(); ++indListener) {
			toIterate.get(indListener).onSessionClosed(remoteSession);
		}

		remoteSession.getListener().setListener(null);

		remoteSession = null;
		remoteState = 0;

		// While the local session exists the service stays up; only the last session to close
		// removes the notification and stops the service.
		if (this.localSession == null)
		{
			stopForeground(true);
			this.stopSelf();
		}
	}

	/**
	 * Notifies observers and unregisters this service, then copies every module into final locals
	 * and queues their teardown before nulling the fields. The queued runnable therefore works on
	 * this session's instances even if createLocalSession replaces the fields straight away.
	 */
	public void closeLocalSession()
	{

		if (localSession == null) {
			return;
		}

		ArrayList<SessionServiceListener> toIterate = listeners.getListeners();
		for (int indListener = 0; indListener < toIterate.size(); ++indListener) {
			Log.i(TAG, "toIterate.get(indListener)");
			toIterate.get(indListener).onSessionClosing(localSession);
		}

		this.localClosing = false;

		localSession.getListener().removeListener(this);

		final Session session = localSession;
		final Chat chatToDetach = chat;
		final Video videoToDetach = video;
		final Audio audioToDetach = audio;
		final AudioRecorder recorder = audioRecorder;
		final SamplesListener samples = samplesListener;
		final DesktopSharing sharing = desktopSharing;
		final ScreenDataProvider screenDataProviderToStop = screenDataProvider;

		this.executor.submit(new Runnable() {
			@Override
			public void run()
			{
				// The session is closed first, then each module is detached and destroyed, and the
				// session itself is destroyed last, after every module attached to it.
				session.close();

				Log.i(TAG, "calling destroy");

				if (chatToDetach != null) {
					chatToDetach.detach();
					chatToDetach.destroy();
				}
				else {
					Log.e(TAG, "toCallChat == null");
				}

				if (recorder != null)
				{
					recorder.stop();
					recorder.stop();
				}

				if (samples != null)
				{
					// Unhooks the samples listener from the audio module before that module is
					// destroyed, and ends the playback of every client.
					samples.audio.getListener().setListener(null);
					samples.release();
				}

				if (audioToDetach != null) {
					audioToDetach.destroy();
				}
				else {
					Log.e(TAG, "toCallAudio == null");
				}

				if (videoToDetach != null) {
					videoToDetach.detach();
					videoToDetach.destroy();
				}
				else {
					Log.e(TAG, "toCallVideo == null");
				}

				if (sharing != null) {
					sharing.destroy();
				}
				else {
					Log.e(TAG, "toCallDesktopSharing == null");
				}

				// The provider is stopped but the field stays set, so getScreenDataProvider later
				// returns this same instance.
				if (screenDataProviderToStop != null) {
					screenDataProviderToStop.stop();
				}

				Log.i(TAG, "about to call session.destroy()");
				session.destroy();
			}
		});

		// Observers get onSessionClosed right after the teardown is queued, which may be before it
		// has run on the executor.
		toIterate = listeners.getListeners();
		for (int indListener = 0; indListener < toIterate.size(); ++indListener)
		{
			Log.i(TAG, "toIterate.get(indListener)");
			toIterate.get(indListener).onSessionClosed(localSession);
		}

		localSession.getListener().setListener(null);

		chat = null;
		video = null;
		audioRecorder = null;
		samplesListener = null;
		audio = null;
		desktopSharing = null;
		localSession = null;
		localState = 0;

		// Same rule as in closeRemoteSession: the service stops only when no remote session
		// remains either.
		if (this.remoteSession == null)
		{
			stopForeground(true);
			this.stopSelf();
		}
	}

	/**
	 * Reads the license number, username and password from the default shared preferences, each
	 * defaulting to empty, and passes them to the session; an empty password is passed on
	 * undecoded.
	 */
	public final void applyLicense(com.brinelix.fcc.Session session)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);;
		String licenseNumber = preferences.getString("license_number", "");
		String username = preferences.getString("username", "");
		String password = preferences.getString("password", "");
		// the stored password is Base64 encoded and has to be decoded before use
		if (!password.isEmpty()) {
			byte[] decoded = Base64.decode(password, Base64.DEFAULT);
			password = PasswordCodec.decodePassword(new String(decoded, PasswordCodec.CHARSET));
		}
		session.setLicense(licenseNumber, username, password);
	}

	/**
	 * Builds the persistent notification and promotes the service with id 1, so a call for a
	 * second session replaces the same notification. Tapping it opens RemoteManagerActivity or
	 * WelcomeActivity with the action SESSION_CONTINUE.
	 */
	public final void showForegroundNotification()
	{
		Intent notificationIntent;
		if (remoteManagerMode) {
			notificationIntent = new Intent(this, RemoteManagerActivity.class);
		}
		else {
			notificationIntent = new Intent(this, WelcomeActivity.class);
		}
		notificationIntent.setAction("SESSION_CONTINUE");
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder;

		// Android 8.0 and later need a channel; registering the same id again does not create a
		// duplicate. The channel's sound is set to null, so the notification is silent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String name = "FVSessionChannel";
			String id = "FVSessionChannelNoSound";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel mChannel = new NotificationChannel(id, name, importance);
			mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			mChannel.setSound(null,null);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(mChannel);
			}
			builder = new Notification.Builder(this, id);
		}
		else {
			builder = new Notification.Builder(this);
		}

		if (remoteManagerMode)
		{
			builder.setContentTitle(getText(R.string.app_name));
			builder.setContentText(getText(R.string.remote_manager_notification_description));
			builder.setTicker(getText(R.string.remote_manager_notification_description));
		}
		else
		{
			builder.setContentTitle(getText(R.string.session_notification_title));
			builder.setContentText(getText(R.string.session_notification_description));
			builder.setTicker(getText(R.string.session_notification_ticker));
		}


		builder.setContentIntent(pendingIntent);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setSmallIcon(R.drawable.stat_icon_brinelix_item);
		}
		else {
			builder.setSmallIcon(R.mipmap.ic_launcher);
		}

		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

		Notification notification = builder.build();

		if (notification != null) {
			startForeground(1, notification);
		}
		else {
			throw new InvalidParameterException("could not create notification, needed for startForeground");
		}
	}
	// endregion - session control

	// region - SessionListener overrides


	@Override
	public void onSessionConnectionStateChanged(int state)
	{
		// localState is written last, after any close. Example: state 2 calls closeLocalSession,
		// which sets localState to 0, and the final assignment then stores 2.
		if (this.localState == state)
		{
			return;
		}

		// For state 0 only the first observer hears of the lost connection; a close is queued on
		// the executor and the local session is then torn down at once on this thread.
		if (state == 0)
		{
			ArrayList<SessionServiceListener> toIterate = listeners.getListeners();
			if (toIterate.isEmpty() == false)
			{
				toIterate.get(0).onConnectionLost();
			}
			requestLocalClose();
			this.closeLocalSession();
		}
		if (state == 2)
		{
			this.closeLocalSession();
		}
		// For state 24 a close is only requested, and only when the previous state was not 8;
		// nothing is torn down here.
		if (state == 24 && localState != 8)
		{
			requestLocalClose();
		}
		// 40: session is online
		if (state == 40)
		{
			Log.i(TAG, "state == SessionConnectionState.Online");
			if (chat == null)
			{
				Log.w(TAG, "chat == null");
			}

			Log.i(TAG, "Session created, source revision: " + com.brinelix.fcc.Session.getSourceRevision());
		}

		localState = state;
	}

	/**
	 * Applies the same state rules as onSessionConnectionStateChanged to the remote session and
	 * remoteState, without the online branch.
	 */
	@Override
	public void onRemoteSessionConnectionStateChanged(int state)
	{
		if (this.remoteState == state)
		{
			return;
		}

		if (state == 0)
		{
			ArrayList<SessionServiceListener> toIterate = listeners.getListeners();
			if (toIterate.isEmpty() == false)
			{
				toIterate.get(0).onConnectionLost();
			}
			requestRemoteClose();
			this.closeRemoteSession();
		}
		if (state == 2)
		{
			this.closeRemoteSession();
		}
		if (state == 24 && remoteState != 8)
		{
			requestRemoteClose();
		}

		remoteState = state;
	}

	@Override
	public void onChangedAccessControl(int session, int type)
	{
		Log.d(TAG, "onChangedAccessControl(" + session + ", " + type + ")");
		// Types 0 and 1 ask the user to share the screen. Type 2 stops the screen data provider,
		// creating one first if none exists, and clears the pending request. Other types are
		// ignored.
		if (type == 0 || type == 1)
		{
			askToShareScreen(session);
		}
		else if (type == 2)
		{
			this.getScreenDataProvider().stop();
			awaitingScreenShareResponse = false;
		}
	}

	// endregion - SessionListener overrides

	// region - intentInternals and locked areas

	@Override
	public boolean onUnbind(Intent in) {
		// Returning false means onRebind is not called when clients bind again.
		return false;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public void onCreate() {
		// The executor is created here, so startSession and the close requests rely on onCreate
		// having run first.
		binder = new SessionBinder(this);

		executor = Executors.newSingleThreadExecutor();
		receiver = new ScreenOffReceiver(this, this);
	}

	@Override
	public void onDestroy()
	{
		if (receiver != null)
		{
			receiver.context.unregisterReceiver(receiver);
			receiver.listener = null;
			receiver = null;
		}

		if (screenDataProvider != null) {
			screenDataProvider.stop();
			screenDataProvider = null;
		}

		// Only the local session is asked to close here, and the close runs later on the executor.
		requestLocalClose();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.i(TAG, "onStartCommand got called! flags:" + flags + " startId:" + startId + " intent:" + intent);
		// A null intent is logged and ignored; START_NOT_STICKY keeps the system from restarting
		// the service after it is killed.
		if (intent == null)
		{

			Log.e(TAG, "onStartCommand got called with null intent, wich means we crashed before - handle me!");
			return Service.START_NOT_STICKY;
		}

		if (intent.getExtras() != null) {
			Set<String> stringKeys = intent.getExtras().keySet();
			for (String toLog : stringKeys) {
				Log.i(TAG, "toLog:" + toLog);
			}
		}

		// The SESSION_CLOSE action only queues a close of the local session and starts nothing.
		if ("SESSION_CLOSE".equals(intent.getAction()))
		{
			Log.i(TAG, "we are closing, thx to intent");
			requestLocalClose();

			return Service.START_NOT_STICKY;
		}

		Log.i(TAG, "starting a new session");

		final String name = intent.getStringExtra("name");
		final String password = intent.getStringExtra("password");
		// A missing "name" extra throws before any session is created, while password may be null.
		if (name == null) {
			throw new InvalidParameterException("no extra called \"name\" found in intent");
		}
		// Read before any notification is built, so the notification matches this start request.
		remoteManagerMode = intent.getBooleanExtra("forRemoteManager", false);

		final String linkSessionId = intent.getStringExtra("linkSessionId");
		// A link join always builds a local session with media modules, even in remote manager
		// mode, and skips the MDM and alternative-server lookups.
		if (linkSessionId != null)
		{
			final String linkServersList = intent.getStringExtra("linkServersList");
			final String linkServersURL = intent.getStringExtra("linkServersURL");
			final int sessionId = intent.getIntExtra("sessionId", 0);
			
			this.showForegroundNotification();

			this.createLocalSession(false);

			executor.submit(new JoinLinkTask(this, linkSessionId, name, password, sessionId, linkServersList, linkServersURL));
		}
		else
		{
			final int sessionId = intent.getIntExtra("sessionId", 0);

			Log.i(TAG, "name:" + name + " sessionId:" + sessionId);

			// Managed app restrictions are read only on Android 5.0 and later; on older versions
			// appRestrictions stays null and no restriction applies.
			Bundle appRestrictions = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				appRestrictions = ((RestrictionsManager) getSystemService(Context.RESTRICTIONS_SERVICE)).getApplicationRestrictions();
			}

			boolean hasRestriction;
			if (appRestrictions == null)
			{
				hasRestriction = false;
			}
			else
			{
				String restrictedLicense = appRestrictions.getString("mdm_license", "");
				boolean isLicenseEmpty = restrictedLicense.isEmpty();
				hasRestriction = !isLicenseEmpty;
			}

			// The MDM server list is used only when a non-empty mdm_license restriction is
			// present. For example, an empty mdm_license together with a set mdm_server_list still
			// gives an empty list.
			String mdmServerList = "";
			if (hasRestriction)
			{
				mdmServerList = appRestrictions.getString("mdm_server_list", "");
			}

			// check preferences for an alternative server
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			String mdmServer = null;

			// A non-empty alternative server from preferences takes precedence; the server list
			// then comes from ConnectionInfoLoader, and the MDM list is not used.
			if (preferences.getBoolean("use_alternative_server", false))
			{
				mdmServer = preferences.getString("alternative_server", "");
				Log.i(TAG, "alternativeServer:" + mdmServer);
			}

			if (mdmServer == null || mdmServer.length() <= 0)
			{
				this.startSession(sessionId, password, name, mdmServerList, "", remoteManagerMode);
			}
			else
			{
				ConnectionInfoLoader dl = new ConnectionInfoLoader();
				dl.getConnectionInfo(this, mdmServer, new ConnectionInfoLoader.Delegate() {
					@Override
					public void onDownloadCompleted(String serverList, String server)
					{
						startSession(sessionId, password, name, serverList, server, remoteManagerMode);
					}

					@Override
					public void onDownloadError(int session, String message, String caption)
					{
						// On failure only the first observer is told, and no session is started.
						ArrayList<SessionServiceListener> toIterate = listeners.getListeners();
						if (toIterate.isEmpty() == false)
						{
							toIterate.get(0).onConnectionInfoError(session, message, caption);
						}
					}
				});
			}
		}

		return Service.START_NOT_STICKY;
	}

	public void requestRemoteClose()
	{
		// Queues at most one remoteSession.close() until closeRemoteSession clears remoteClosing.
		// The runnable reads the field again when it runs, because the session may have been
		// closed and nulled in between.
		if (remoteSession == null || remoteClosing)
			return;

		remoteClosing = true;

		executor.submit(new Runnable() {
			@Override
			public void run() {
				Session session = remoteSession;
				if (session == null) {
					return;
				}
				session.close();
			}});
	}

	public void requestLocalClose()
	{
		Log.w(TAG, "could not disconnect session, because already getting closed");
		// Mirrors requestRemoteClose for the local session, guarded by localClosing.
		if (localSession == null || localClosing)
			return;

		localClosing = true;

		this.executor.submit(new Runnable() {
			@Override
			public void run() {
				Session session = localSession;
				if (session == null) {
					Log.w(TAG, "could not disconnect session, because session == null");
					return;
				}
				session.close();
			}});
	}
	// endregion - intentInternals and locked areas

	public ScreenDataProvider getScreenDataProvider() {
		// Creates the provider on first use and keeps it until onDestroy; closeLocalSession and
		// access-control type 2 only stop it.
		if (screenDataProvider == null) {
			screenDataProvider = new ScreenDataProvider();
		}

		return screenDataProvider;
	}

	// region - Session creation and closing

	public final void createLocalSession(boolean forRemoteScreenShare)
	{
		// With false the session gets chat, video and audio, plus an AudioRecorder and a
		// SamplesListener on that audio; with true it gets only desktop sharing. Both kinds get
		// the license and permission settings before this service registers as listener and
		// observers hear onSessionOpened.
		localSession = new Session();

		if (forRemoteScreenShare) {
			// session type 4: remote screen share
			localSession.setSessionType(Session.SESSION_TYPE_REMOTE);
		}

		if (forRemoteScreenShare == false)
		{
			chat = new Chat();
			video = new Video();
			audio = new Audio();

			new VideoEncoder();

			localSession.setChat(chat);
			localSession.setVideo(video);
			localSession.setAudio(audio);
			
			audioRecorder = new AudioRecorder(audio);
			samplesListener = new SamplesListener(audio);
		}

		desktopSharing = new DesktopSharing();
		localSession.setDesktopSharing(desktopSharing);

		applyLicense(localSession);
		loadPermissionSettings(localSession);

		localSession.getListener().addListener(this);

		ArrayList<SessionServiceListener> toIterate = listeners.getListeners();
		for (int indListener = 0; indListener < toIterate.size(); ++indListener) {
			toIterate.get(indListener).onSessionOpened(localSession);
		}
	}

	public final void loadPermissionSettings(Session session)
	{
		// Reads the bundled settings.xml asset in chunks of up to 1024 bytes and hands the whole
		// text to the session. try-with-resources closes the stream on both paths, and any failure
		// is logged, leaving the session without permission settings.
		try (InputStream inputStream = this.getAssets().open("settings.xml"))
		{
			StringBuilder sb = new StringBuilder("");

			byte[] read = new byte[1024];
			int bytes;
			while ((bytes = inputStream.read(read)) != -1)
			{
				sb.append(new String(read, 0, bytes));
			}
			session.setPermissionSettingsContent(sb.toString());
		}
		catch (Exception e)
		{
			Log.e(TAG, "failed to load settings.xml, message:" + e.getMessage());
		}
	}

	//endregion - Session creation and closing

	//region - RemoteSessionListener overrides

	@Override
	public void onSessionError(int type, int error, String msg) {

	}

	/**
	 * These callbacks are received but not acted on, unlike client departure and remote-manager
	 * login.
	 */
	@Override
	public void onSessionSessionError(int error, String msg) {

	}

	@Override
	public void onSessionCreated(int session) {

	}

	@Override
	public void onSessionJoined() {

	}

	@Override
	public void onSessionClientJoined(SessionClient client) {

	}

	@Override
	public void onSessionClientUpdated(SessionClient client) {

	}

	@Override
	public void onSessionClientLeft(int clientID) {
		// The field is read once into a local, so the null check and the call use the same
		// instance; only the departing client's playback is released.
		SamplesListener samples = samplesListener;
		if (samples != null) {
			samples.release(clientID);
		}
	}

	@Override
	public void onSessionConnectionInfo(int connectionInfo) {

	}

	@Override
	public void onSessionDisplayError(com.brinelix.DisplayError err) {

	}

	@Override
	public void onSessionUserLoginSuccess(com.brinelix.LoginResult loginResult) {

	}

	@Override
	public void onSessionUserLoginError(int errorCode, int loginErrorCode) {

	}

	@Override
	public void onSessionModulePermissionUpdated(com.brinelix.EnabledModules enabledModules) {

	}

	@Override
	public void onRemoteSessionError(int type, int error, String msg) {

	}

	@Override
	public void onRemoteSessionJoined() {

	}

	@Override
	public void onRemoteSessionUserLoginSuccess(com.brinelix.LoginResult loginResult) {
		// Only a login whose context is "RemoteManager" creates a RemoteManager bound to the
		// current remoteSession, and each such login replaces any earlier instance.
		if (loginResult.getContext().equals("RemoteManager"))
		{
			remoteManager = new RemoteManager();
			remoteManager.initialise(remoteSession, loginResult);
		}
	}

	@Override
	public void onRemoteSessionUserLoginError(int errorCode, int loginErrorCode) {
		return;
	}

	@Override
	public void onJoinInfoReceived(int permission, boolean waitingForOwners, long startedTime) {

	}

	//endregion - RemoteSessionListener overrides
}
