/*
 * Runs the start screen where a user names themselves and then creates a session, joins one by
 * number, or opens the remote manager. While visible it binds to SessionService and registers as a
 * listener on the service and on its local and remote sessions. Button taps become service start
 * intents carrying a name and, depending on the button, a session number and password or a
 * remote-manager flag. Callbacks that may arrive off the main thread are posted to the UI thread,
 * where they show dialogs, switch between the join/create controls and a loading indicator, or
 * open another activity. The creatingSession and pendingStart flags carry state from the button
 * handlers to later callbacks.
 */
package com.brinelix.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinelix.DisplayError;
import com.brinelix.EnabledModules;
import com.brinelix.LoginResult;
import com.brinelix.SessionService;
import com.brinelix.fcc.FccLog;
import com.brinelix.fcc.RemoteSessionListener;
import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fcc.SessionListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.openscape.oswebcollab.R;

import app.remote.input.SessionBinder;
import app.remote.input.SessionServiceListener;
import app.ui.BaseBrinelixActivity;
import app.ui.CancelDialogListener;
import app.ui.CreateSessionFragmentRunnable;
import app.ui.NoOpDialogListener;
import app.ui.OpenSettingsClickListener;
import app.ui.OpenSettingsDialogListener;
import app.ui.SessionIdDialogShowListener;
import app.ui.OpenSessionActivityRunnable;
import app.session.ui2.ManagedConfigApplier;
import app.session.ui2.PasswordCallback;
import app.session.ui2.PasswordCodec;
import app.session.ui2.SessionDialogs;
import app.session.ui.WelcomeFragment;

import java.security.InvalidParameterException;

/**
 * Implements the service, session, remote-session and password callback interfaces so the service
 * can call straight into this screen; many of those methods are left empty because this screen
 * reacts only to errors, joins, logins, opening and closing.
 */
public class WelcomeActivity extends BaseBrinelixActivity implements ServiceConnection,
        SessionListener, RemoteSessionListener, SessionServiceListener, PasswordCallback {

    public static final int NO_FLAGS;

    private static final String TAG = "WelcomeActivity";

    static {
        NO_FLAGS = 0;
        // Runs once, when the class is first initialised; if the native library cannot be loaded,
        // System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("fcc");
    }

    /**
     * Set by startSessionService and cleared in onStart, onStop and onSessionClosed; only while it
     * is true does a session close call restoreWelcome.
     */
    public boolean pendingStart = false;
    /**
     * True from onButtonCreate until the first client joins, cancelCreate runs, or the session
     * closes; while true, onStart skips binding and onStop keeps the existing binding.
     */
    public boolean creatingSession = false;
    /**
     * Non-null only between onServiceConnected and onStop or onDestroy; the join, create and
     * remote-manager handlers throw InvalidParameterException while it is null.
     */
    public SessionBinder serviceBinder = null;
    /**
     * Looked up in onStart; until then updateMdmHelp does nothing.
     */
    public TextView helpText;
    public Button createButton;
    /**
     * Shows the join-failed, display and network error dialogs; onConnectionInfoError also borrows
     * its context to build its own dialog.
     */
    public SessionDialogs errorPresenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        errorPresenter = new SessionDialogs(this, this);

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The default of -1 cannot equal the stored code, so the very first start always writes
        // it.
        int lastSeenVersion = defaultPrefs.getInt("_version_code_", -1);
        // Writes only when the stored value differs, so later starts of the same build leave the
        // preferences untouched.
        if (42 != lastSeenVersion) {
            // remember the version code of this start
            defaultPrefs.edit().putInt("_version_code_", 42).apply();
        }

        // One-time migration: a password saved as plain text is replaced by PasswordCodec.encode's
        // output and flagged, so later starts never encode an already encoded value again. If no
        // password is stored yet, the flag stays false and the check repeats on every start until
        // one exists.
        boolean passEncoded = getAppServices().preferences.getBoolean("is_password_encoded", false);

        if(!passEncoded) {
            String cleartextPassword = getAppServices().preferences.getString("password", "");
            if(!cleartextPassword.isEmpty()){
                String encryptedPasssword = PasswordCodec.encode(cleartextPassword);
                SharedPreferences.Editor editor = getAppServices().preferences.edit();
                editor.putString("password", encryptedPasssword);
                editor.apply();

                editor = getAppServices().preferences.edit();
                editor.putBoolean("is_password_encoded", true);
                editor.apply();
            }
        }

        // The same preference is passed for both arguments of initLogging.
        boolean loggingEnabled = getAppServices().preferences.getBoolean("logging_default_enabled", false);
        FccLog.initLogging(loggingEnabled, loggingEnabled);

        setContentView(R.layout.activity_welcome);

        // Only on a fresh creation; after the activity is recreated, the fragment manager restores
        // the existing WelcomeFragment itself, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new WelcomeFragment())
                    .commit();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // While a session is being created, the binding made before the last onStop is still held,
        // so binding again is skipped.
        if (!creatingSession) {
            bindService(new Intent(this, SessionService.class), this, BIND_AUTO_CREATE);
        }

        helpText = (TextView) findViewById(R.id.welcome_help);
        createButton = (Button) findViewById(R.id.createSession);

        // init firebase crashlytics
        FirebaseCrashlytics crash = FirebaseCrashlytics.getInstance();
        // set always
        crash.setCustomKey("SourceRevision", Session.getSourceRevision());
        // enable/disable by user
        boolean crashLytics = getAppServices().preferences.getBoolean("send_crashlytics", true);
        // Collection follows the user's preference, which defaults to enabled when never set; the
        // source revision key above is set either way.
        crash.setCrashlyticsCollectionEnabled(crashLytics);

        TextView rootedWarning = (TextView) this.findViewById(R.id.welcome_rooted_warning);
        if (rootedWarning != null) {
            // The warning view is optional in the layout; when present it is shown only if
            // CommonUtils.isRooted reports a rooted device.
            rootedWarning.setVisibility(CommonUtils.isRooted() ? View.VISIBLE : View.GONE);
        }

        // Hides the join/create controls behind the loading indicator; onServiceConnected shows
        // them again only if the service has no local session.
        setLoading(false);


        View button = this.findViewById(R.id.welcome_settings);
        if (button != null) {
            button.setOnClickListener(new OpenSettingsClickListener(this));
        }

        pendingStart = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregisters from the local session, the remote forwarder and the service, then unbinds.
        // All of this is skipped while creating, so creation callbacks such as
        // onSessionClientJoined still reach this activity while it is stopped; that binding is
        // released in onDestroy.
        if (this.serviceBinder != null) {
            if (!creatingSession) {
                SessionService s = this.getSessionService();

                Session local = null;
                Session remote = null;
                if (s != null) {
                    local = s.localSession;
                    remote = s.remoteSession;
                }
                if (local != null) {
                    local.getListener().removeListener(this);
                }
                if (remote != null) {
                    // remote is only non-null when s was non-null, so the second getSessionService
                    // call returns the same service.
                    this.getSessionService().remoteListenerForwarder.getListeners().removeListener(this);
                }
                if (s != null) {
                    s.listeners.removeListener(this);
                }

                this.serviceBinder = null;
                this.unbindService(this);
            }
        }
        this.pendingStart = false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(TAG, "onServiceConnected, name:" + name);

        // The cast relies on SessionService handing back a SessionBinder from its bind call.
        this.serviceBinder = (SessionBinder) service;
        SessionService s = this.serviceBinder.service;
        Session session = s.localSession;
        // No local session yet: show the join/create controls.
        if (session == null) {
            this.setLoading(true);
        }

        // A local session that is open, not closing and not being created by this screen means the
        // user is returning to it. With at least one client the activity forwards to
        // SessionActivity; with zero clients it only logs a warning and stays here.
        if (session != null && !this.creatingSession && ! s.localClosing) {
            Intent toGoTo = null;

            if (session.getClients().size() > 0) {
                Log.i(TAG, "we got more than one participant --> move to sessionActivity");
                toGoTo = new Intent(this, SessionActivity.class);
            }

            if (toGoTo == null) {
                Log.w(TAG, "toGoTo == null means, session open (and not closing) but less than 1 participants!");
            } else {
                startActivity(toGoTo);
            }

        }

        // Registered after the navigation decision so that service callbacks reach this activity
        // from now on.
        this.serviceBinder.service.listeners.setListener(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.i(TAG, "onServiceDisconnected, name:" + name);
    }

    @Override
    public void onBackPressed() {
        // During creation, Back cancels the pending session instead of leaving the activity.
        if (this.creatingSession) {
            this.cancelCreate();
        } else super.onBackPressed();
    }

    @Override
    public void onPasswordEntered(String password) {
        // Uses the sessionName and sessionId fields, which must already be set when the password
        // prompt completes.
        this.startSessionService(this.sessionName, this.sessionId, password);
    }

    public String sessionName;
    public int sessionId;

    public final void startSessionService(String sessionName, int sessionId, String password) {
        // Consumed by onSessionClosed to restore the welcome screen once the session closes.
        this.pendingStart = true;

        this.setLoading(false);

        // Unlike the create intent, this one carries the session number and password, so the
        // service joins an existing session.
        Intent serviceIntent = new Intent(this, SessionService.class);
        serviceIntent.putExtra("name", sessionName);
        serviceIntent.putExtra("password", password);
        serviceIntent.putExtra("sessionId", sessionId);
        startService(serviceIntent);
    }

    @Override
    public void onJoinInfoReceived(int sessionId, boolean needsPassword, long timeout) {

    }

    @Override
    public void onSessionConnectionInfo(int sessionId) {

    }

    @Override
    public void onSessionSessionError(int sessionId, String errorText) {
        Log.e(TAG, "onSessionSessionError:" + sessionId + " errorText:" + errorText);
    }

    @Override
    public void onSessionError(int errorCode, int reason, String description) {
        Log.i(TAG, "onSessionError, errorCode:" + errorCode + " reason:" + reason + " description:" + description);

        // Called off the main thread, the method re-posts itself with the same arguments to the UI
        // thread and returns, so the dialog below only ever runs on the main thread. The two error
        // handlers that follow use the same pattern.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSessionError(errorCode, reason, description);
                }
            });
            return;
        }

        this.errorPresenter.showJoinFailed(errorCode, reason, true);
    }

    @Override
    public void onRemoteSessionError(int errorCode, int reason, String description) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteSessionError(errorCode, reason, description);
                }
            });
            return;
        }

        this.errorPresenter.showJoinFailed(errorCode, reason, true);
    }

    @Override
    public void onSessionUserLoginError(int errorCode, final int errorSubCode) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSessionUserLoginError(errorCode, errorSubCode);
                }
            });
            return;
        }

        Log.i(TAG, "onSessionUserLoginError errorCode:" + errorCode + " errorSubcode:" + errorSubCode);

        // Only errorCode 13 is split by subcode. For example, code 13 with subcode 4 selects the
        // user-disabled message, while code 12 with subcode 1, or code 13 with an unlisted
        // subcode, keeps the unknown-error message.
        int msgId = R.string.login_error_unknown;
        if (errorCode == 13) {
            switch (errorSubCode) {
                case 1:
                    msgId = R.string.login_error_invalid_username_or_password;
                    break;
                case 2:
                    msgId = R.string.login_error_single_signon_failed;
                    break;
                case 3:
                    msgId = R.string.login_error_user_expired;
                    break;
                case 4:
                    msgId = R.string.login_error_user_disabled;
                    break;
                case 5:
                    msgId = R.string.login_error_group_disabled;
                    break;
                case 6:
                    msgId = R.string.login_error_logontime_invalid;
                    break;
                case 7:
                    msgId = R.string.login_error_licence_infos_invalid;
                    break;
                case 1337:
                    msgId = R.string.login_error_remote_manager_not_allowed;
                    break;
            }
        }

        showLoginError(msgId);
        // After the dialog, both sessions are asked to close; when the activity is unbound, for
        // example after onStop, only the dialog is shown.
        if (this.serviceBinder == null) {
            return;
        }
        this.serviceBinder.service.requestLocalClose();
        this.serviceBinder.service.requestRemoteClose();
    }

    public final void showLoginError(int messageId) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(this.getText(R.string.login_error_title));
        dialogBuilder.setMessage(this.getText(messageId));
        // A null listener means OK only dismisses the dialog.
        dialogBuilder.setPositiveButton(this.getText(android.R.string.ok), null);
        dialogBuilder.show();
    }

    @Override
    public void onRemoteSessionUserLoginError(int errorCode, int errorSubCode) {
        // Remote login failures go through the same handler, so they also close both the local and
        // the remote session.
        this.onSessionUserLoginError(errorCode, errorSubCode);
    }

    @Override
    public void onRemoteSessionJoined() {

    }

    @Override
    public void onRemoteSessionConnectionStateChanged(int connectionState) {

    }

    @Override
    public void onChangedAccessControl(int first, int second) {

    }

    @SuppressLint("SetTextI18n")
    public void onButtonJoin(View button) {
        // readSessionName marks the field with an error and returns null for a blank name, so the
        // handler stops without opening the dialog.
        final String name = readSessionName();
        if (name == null) {
            return;
        }

        // A tap that arrives before onServiceConnected ends in this exception.
        if (this.serviceBinder == null) {
            throw new InvalidParameterException("not connected to session service!");
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(this.getText(R.string.session_join_number_title));

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setGravity(Gravity.CENTER);
        input.setHint(this.getText(R.string.session_join_number_hint));
        alert.setView(input);

        // OK is registered without a listener; what happens to the typed number is left to
        // SessionIdDialogShowListener, which receives the input field and the name when the dialog
        // is shown.
        alert.setPositiveButton(this.getText(R.string.session_join_number_ok), null);
        alert.setNegativeButton(this.getText(R.string.session_join_number_cancel), new CancelDialogListener(this));

        final AlertDialog dialog = alert.create();
        dialog.setOnShowListener(new SessionIdDialogShowListener(this, input, name));

        // The window can be null; when it exists, the keyboard is forced open for the numeric
        // field.
        Window w = dialog.getWindow();
        if (w != null) {
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        dialog.show();
    }

    public void onButtonCreate(View button) {
        // Both a license number and a stored password are required. If either is empty, the user
        // gets a dialog whose positive button opens settings, and no session is started.
        Boolean showCredentialsError = false;
        String licenceNr = getAppServices().preferences.getString("license_number", "");
        if (licenceNr.isEmpty()) {
            showCredentialsError = true;
        }

        String password = getAppServices().preferences.getString("password", "");
        if (password.isEmpty()) {
            showCredentialsError = true;
        }

        if (showCredentialsError) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setCancelable(true);
            dialogBuilder.setTitle(this.getText(R.string.welcome_enter_credentials_title));
            dialogBuilder.setMessage(this.getText(R.string.welcome_enter_credentials));
            dialogBuilder.setPositiveButton(this.getText(R.string.welcome_enter_credentials_settings),
                    new OpenSettingsDialogListener(this));
            dialogBuilder.setNegativeButton(this.getText(R.string.welcome_enter_credentials_cancel), new NoOpDialogListener(this));
            dialogBuilder.show();
            return;
        }

        final String name = readSessionName();
        if (name == null) {
            return;
        }

        if (this.serviceBinder == null) {
            throw new InvalidParameterException("not connected to session service!");
        }
        // Set before startService so that the creation callbacks, onSessionCreated and the first
        // onSessionClientJoined, see the creation state.
        this.creatingSession = true;

        this.setLoading(false);
        Intent serviceIntent = new Intent(this, SessionService.class);
        serviceIntent.putExtra("name", name);
        // The intent carries only the name, with no session number or password.
        startService(serviceIntent);
    }

    /**
     * Starts the service with the remote-manager flag and does not set creatingSession; a
     * successful login arrives through onRemoteSessionUserLoginSuccess, which opens
     * RemoteManagerActivity.
     */
    public void onButtonRemoteManager(View button) {
        final String name = this.readSessionName();
        if (name == null) {
            return;
        }

        if (this.serviceBinder == null) {
            throw new InvalidParameterException("not connected to session service!");
        }

        this.setLoading(false);
        Intent serviceIntent = new Intent(this, SessionService.class);
        serviceIntent.putExtra("name", name);
        serviceIntent.putExtra("forRemoteManager", true);
        startService(serviceIntent);
    }

    public void cancelCreate() {
        if (this.creatingSession) {
            // When bound, asks the service to close the local session; when unbound there is
            // nothing to close, so the welcome fragment is restored directly. In both cases the
            // creation state is cleared.
            SessionService service = (this.serviceBinder != null) ? this.serviceBinder.service : null;
            if (service != null) {
                service.closeLocalSession();
            } else {
                this.showWelcomeFragment();
            }
            this.creatingSession = false;
        }
    }

    @Override
    public void onSessionCreated(final int sessionId) {
        Log.i(TAG, "onSessionCreated");
        Log.i(TAG, "handleSessionCreated");
        // The callback thread is not known, so building the creation fragment is posted to the UI
        // thread.
        runOnUiThread(new CreateSessionFragmentRunnable(this, sessionId));
    }


    @Override
    public void onSessionClientJoined(final SessionClient client) {
        // Only the first client join during creation ends the creation state and opens the session.
        if (this.creatingSession) {
            this.creatingSession = false;
            Log.i(TAG, "handleSessionJoined");
            runOnUiThread(new OpenSessionActivityRunnable(this, true));

            // In a two-client session, the creator and the first joiner, the joiner becomes
            // presenter unless the creator is already sharing the desktop. With any other client
            // count the presenter is left unchanged.
            final Session s = this.serviceBinder.service.localSession;
            if (!s.getMyClient().isSharingDesktop() && s.getClients().size() == 2) {
                s.setPresentator(client.getId());
            }
        }
    }

    @Override
    public void onSessionJoined() {
        // Joining an existing session opens SessionActivity with false; the creation path in
        // onSessionClientJoined passes true.
        if (!creatingSession) {
            Log.i(TAG, "handleSessionJoined");
            runOnUiThread(new OpenSessionActivityRunnable(this, false));
        }
    }

    /**
     * Returns null whenever the activity is not bound.
     */
    public SessionService getSessionService() {
        if (this.serviceBinder == null) {
            return null;
        }
        return this.serviceBinder.service;
    }

    public String readSessionName() {
        final EditText sessionName = (EditText) this.findViewById(R.id.sessionName);

        // The name is trimmed, so "  Ann " is stored and returned as "Ann". It is saved in
        // preferences named after this class's simple name, and a name made only of spaces counts
        // as empty.
        final String name = sessionName.getText().toString().trim();
        if (name.isEmpty()) {
            sessionName.setError(this.getText(R.string.enter_name_invalid));
            return null;
        } else {
            this.getSharedPreferences(this.getClass().getSimpleName(), MODE_PRIVATE).edit().putString("com.brinelix.NAME", name).apply();
            return name;
        }
    }

    public final void showWelcomeFragment() {
        // Synchronously pops the top back-stack entry, then reattaches the settings click listener
        // in the same way onStart does.
        this.getFragmentManager().popBackStackImmediate();

        View button = this.findViewById(R.id.welcome_settings);
        if (button != null) {
            button.setOnClickListener(new OpenSettingsClickListener(this));
        }
    }


    @Override
    public void onSessionDisplayError(final DisplayError displayError) {
        Log.i(TAG, "onSessionDisplayError");

        // Posted to the UI thread because errorPresenter shows a dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorPresenter.showDisplayError(displayError);
            }
        });
    }

    @Override
    public void onSessionConnectionStateChanged(int connectionState) {

    }

    @Override
    public void onSessionClientLeft(int clientId) {

    }

    @Override
    public void onSessionClientUpdated(SessionClient sessionClient) {

    }

    @Override
    public void onSessionModulePermissionUpdated(EnabledModules enabledModules) {

    }

    @Override
    public void onSessionUserLoginSuccess(LoginResult loginResult) {

    }

    @Override
    public void onRemoteSessionUserLoginSuccess(LoginResult loginResult) {

        // Only a login result whose context is exactly "RemoteManager" opens
        // RemoteManagerActivity; any other remote login success is ignored here.
        if (loginResult.getContext().equals("RemoteManager")) {
            Intent remote = new Intent(this, RemoteManagerActivity.class);
            this.startActivity(remote);
        }
    }

    @Override
    public void onSessionClosing(Session session) {

    }

    @Override
    public void onSessionOpened(Session session) {
        // Matched by identity: the local session gets this activity added to its own listener
        // list, and the remote session gets it through the service's remote forwarder. A session
        // matching neither adds nothing.
        if (this.getSessionService().localSession == session) {
            session.getListener().addListener(this);
        }

        if (this.getSessionService().remoteSession == session) {
            this.getSessionService().remoteListenerForwarder.getListeners().addListener(this);
        }
    }

    @Override
    public void onSessionClosed(Session session) {
        // Once closed, this activity stops receiving that session's callbacks.
        if (this.getSessionService().localSession == session) {
            session.getListener().setListener(null);
        }

        if (this.getSessionService().remoteSession == session) {
            this.getSessionService().remoteListenerForwarder.getListeners().setListener(null);
        }

        // Always brings back the join/create controls on the UI thread and, if a creation was in
        // progress, clears it and pops back to the welcome fragment.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                if (creatingSession) {
                    creatingSession = false;
                    showWelcomeFragment();
                }
            }
        });

        // Only a close that follows startSessionService goes on to call restoreWelcome; the flag
        // is cleared first, so one start triggers at most one restore.
        if (!this.pendingStart) {
            return;
        }
        this.pendingStart = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                restoreWelcome(WelcomeActivity.this, false, false);
            }
        });
    }

    /**
     * popFragment chooses between popping back to the welcome fragment and showing the join/create
     * controls; goToSessionActivity additionally opens SessionActivity. With false and false, as
     * in onSessionClosed, it only calls setLoading(true).
     */
    public static void restoreWelcome(WelcomeActivity welcomeActivity, boolean goToSessionActivity, boolean popFragment) {
        if (!popFragment) {
            welcomeActivity.setLoading(true);
        } else {
            welcomeActivity.showWelcomeFragment();
        }

        if (goToSessionActivity) {
            Intent sessionActivityIntent = new Intent(welcomeActivity, SessionActivity.class);
            welcomeActivity.startActivity(sessionActivityIntent);
        }
    }


    @Override
    public void onConnectionLost() {
        // Posted to the UI thread because the dialog must be shown from it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorPresenter.showNetworkError();
            }
        });
    }

    @Override
    public void onConnectionInfoError(int errorCode, final String configFile, final String detail) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SessionDialogs dialogs = errorPresenter;
                AlertDialog.Builder builder = new AlertDialog.Builder(dialogs.context);
                builder.setTitle(dialogs.context.getString(R.string.displayerror_title));
                // The message is formatted from the configuration file name and the detail text,
                // then the join/create controls are shown again so the user can retry.
                String message = dialogs.context.getString(R.string.session_info_load_error, configFile, detail);
                builder.setMessage(message);
                builder.setPositiveButton(dialogs.context.getString(android.R.string.ok), null);
                builder.show();
                setLoading(true);
            }
        });
    }

    @Override
    public void onAskToShareScreen(int statusCode) {

    }

    /**
     * True shows the join/create container and hides the loading indicator, and false does the
     * opposite; every view is optional and skipped when it is missing.
     */
    public void setLoading(boolean enabled) {
        View welcomeJoinCreateContainer = this.findViewById(R.id.welcomeJoinCreateContainer);
        View welcomeLoadingIndicator = this.findViewById(R.id.welcomeLoadingIndicator);
        if (enabled) {
            if (welcomeJoinCreateContainer != null) {
                welcomeJoinCreateContainer.setVisibility(View.VISIBLE);
            }
            if (welcomeLoadingIndicator != null) {
                welcomeLoadingIndicator.setVisibility(View.GONE);
            }
        } else {
            if (welcomeJoinCreateContainer != null) {
                welcomeJoinCreateContainer.setVisibility(View.GONE);
            }
            if (welcomeLoadingIndicator != null) {
                welcomeLoadingIndicator.setVisibility(View.VISIBLE);
            }
        }
        EditText sessionName = (EditText) this.findViewById(R.id.sessionName);
        if (sessionName != null) {
            // The session-name field is set to the same state as the controls. If the field
            // already has that state, the method returns before hiding the keyboard; for example,
            // a second setLoading(true) in a row leaves the keyboard as it is. Without a
            // session-name field, the keyboard is always hidden.
            if (sessionName.isEnabled() != enabled) {
                sessionName.setEnabled(enabled);
            } else {
                return;
            }
        }

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the managed configuration on every resume, so changes made while the app was in
        // the background take effect here.
        ManagedConfigApplier managedConfigApplier = new ManagedConfigApplier(this);
        Bundle managedConfig = managedConfigApplier.getRestrictions();

        // reset before applying (maybe config has changed and now is invalid)
        updateMdmHelp(false);
        // The configuration is applied to the app services only when it contains a managed
        // license. Its mdm_password value "none" then replaces the help text and disables the
        // create button.
        if (managedConfigApplier.hasManagedLicense(managedConfig)) {
            managedConfigApplier.applyManagedConfig(managedConfig, getAppServices());

            String mdmPass = managedConfig.getString("mdm_password", "");
            if ("none".equals(mdmPass)) {
                updateMdmHelp(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A binding kept through onStop (while creating) is released here, with the listener
        // registrations, so the service keeps nothing pointing at the destroyed activity.
        SessionService s = this.getSessionService();
        if (s != null) {
            if (s.localSession != null) {
                s.localSession.getListener().removeListener(this);
            }
            if (s.remoteSession != null) {
                s.remoteListenerForwarder.getListeners().removeListener(this);
            }
            s.listeners.removeListener(this);

            // Cleared before unbinding, so getSessionService returns null from now on.
            this.serviceBinder = null;
            this.unbindService(this);
        }
    }

    public final void updateMdmHelp(boolean passwordNone) {
        // Does nothing until onStart has looked up both views.
        if (helpText == null || createButton == null) {
            return;
        }
        int helpRes = passwordNone ? R.string.welcome_mdm_password_none : R.string.welcome_help;
        helpText.setText(helpRes);
        // The create button is disabled exactly when the "none" help text is shown; a call with
        // false restores the normal help text and enables the button.
        createButton.setEnabled(!passwordNone);
    }

}
