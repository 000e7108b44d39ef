/*
 * Runs the screen for one conferencing session on top of SessionService. onCreate binds to the
 * service, and onServiceConnected does the main setup: it registers for service, session, desktop
 * sharing and screen capture callbacks, creates the camera handler and decoder holder, and builds
 * either a two-pane menu controller or a navigation drawer. Camera preview and sending follow the
 * flags kept in the service's Video object; onPause tears them down and onResume rebuilds them.
 * Remote screen share requests pass through a pending key, a dialog and the service's awaiting
 * flag. Leaving happens through the disconnect dialog or a closed session, and both return to the
 * welcome screen.
 */
package com.brinelix.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.remote.input.NoOpDialogClickListener;
import app.remote.input.SessionBinder;
import app.remote.input.SessionServiceListener;
import app.remote.input.SessionMenuController;
import app.remote.input.SessionNavigationAdapter;
import app.audio.AudioRecorder;
import app.camera.CameraHandler;
import app.camera.CameraPreview;
import app.session.ui.DrawerRefreshTask;
import app.session.ui.NavigationDrawerToggle;
import app.session.ui.SessionFragment;
import app.core.screen.ScreenDataProvider;
import app.ui.BaseBrinelixActivity;
import app.ui.VideoToggleClickListener;
import app.video.VideoDecodersHolder;

import com.brinelix.DisplayError;
import com.brinelix.EnabledModules;
import com.brinelix.LoginResult;
import com.brinelix.SessionService;
import com.brinelix.fcc.DesktopGrabber;
import com.brinelix.fcc.DesktopInput;
import com.brinelix.fcc.DesktopRenderer;
import com.brinelix.fcc.DesktopSharing;
import com.brinelix.fcc.DesktopSharingListener;
import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fcc.SessionListener;
import com.brinelix.fcc.Video;
import com.brinelix.fcc.VideoDecoder;
import com.brinelix.fragments.NavigationDrawerFragment;
import com.brinelix.fragments.SessionChatFragment;
import com.brinelix.fragments.SessionCommunicationFragment;
import com.brinelix.fragments.SessionDesktopFragment;
import com.brinelix.fragments.SessionLoadingFragment;
import com.brinelix.fragments.SessionParticipantFragment;
import com.openscape.oswebcollab.R;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.Map;
import java.util.TreeMap;

/**
 * One object receives the service, session, desktop sharing and screen capture callbacks.
 * Registration happens in onServiceConnected and removal in onDestroy, so callbacks only arrive
 * while the service is bound.
 */
public class SessionActivity extends BaseBrinelixActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, ServiceConnection, SessionListener, SessionServiceListener, DesktopSharingListener, ScreenDataProvider.Listener
{

	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	public NavigationDrawerFragment navigationDrawer;

	/**
	 * Guarded by the activity's monitor. It is true while a delayed client refresh is queued, so
	 * further onSessionClientUpdated calls in that second are merged into it.
	 */
	public boolean		clientUpdatePending;

	/**
	 * True between onResume and onPause. It decides whether a share request shows a dialog here or
	 * relaunches the activity, and whether toasts and the closed-session dialog are shown.
	 */
	public boolean resumed;

	/**
	 * Set in onServiceConnected and cleared in onDestroy. getSessionService returns null whenever
	 * this is null, so most methods return early before binding and after destruction.
	 */
	public SessionBinder sessionBinder;

	/**
	 * True when the inflated layout has a primary view. It selects the SessionMenuController setup
	 * instead of the drawer and changes where client updates, back presses and permission results
	 * are routed.
	 */
	public boolean twoPane = false;

	/**
	 * Fragment last placed in the single-pane container by onItemSelected. Client updates, back
	 * presses and permission results go to it when twoPane is false.
	 */
	public SessionFragment currentFragment;

	//set to -2 when not used
	public int pendingScreenshareKey = -2;

	/**
	 * Local client as last read from the session by the delayed refresh in onSessionClientUpdated.
	 * It is written under the activity's monitor.
	 */
	public SessionClient myClient;

	/**
	 * Drawer id of the fragment on screen, or -2 before any selection. onItemSelected ignores a
	 * selection equal to it. The exit id 4 is never stored, so exit can be picked again.
	 */
	public long fragmentId = -2;

	/**
	 * Used to store the last screen title.
	 */
	public CharSequence	actionBarTitle;

	/** Custom Menu Helper */
	public SessionMenuController	menuHelper;

	/**
	 * Created when the service has a Video and set to null by releaseDecoders. updateVideoService
	 * either creates it or reattaches an existing one.
	 */
	public VideoDecodersHolder	videoDecodersHolder;

	/**
	 * Created in onServiceConnected. The start and stop methods below return early while it is
	 * null.
	 */
	public CameraHandler cameraHandler;

	// 16: reconnecting, 17: connection up
	public int connectionState = 0;

	/**
	 * Built once in onCreate and moved into the video container by attachPreviewView. A view can
	 * have one parent at a time, so it is removed from its old parent before each move.
	 */
	public ImageButton cameraButton;

	/**
	 * Kept so that a holder created later in updateVideoService gets the same container.
	 */
	public LinearLayout videoListContainer;

	/**
	 * Empty-state view passed to the holder together with videoListContainer.
	 */
	public View videoListView;

	/**
	 * Set by onSessionClosing and cleared when onServiceConnected finds a session. While it is
	 * true, updateVideoService returns at once and releaseDecoders only drops the holder
	 * reference.
	 */
	public boolean sessionEnding = false;

	/**
	 * Grabber that currently has this activity as its screen image provider. It is replaced in
	 * onDesktopGrabberSet and detached in onScreenShareStop.
	 */
	public DesktopGrabber desktopGrabber;

	/**
	 * Taken from the service the first time a grabber is set. Its sharing flag makes
	 * onAskToShareScreen ignore new requests.
	 */
	public ScreenDataProvider screenDataProvider;

	/**
	 * Request code for the system screen capture consent; onActivityResult only reacts to this
	 * code.
	 */
	private static final int REQUEST_MEDIAPROJECTION = 7;

	/**
	 * Coalesces updates. The first call in a quiet period sets clientUpdatePending and posts a
	 * runnable to run one second later; calls that come before it runs see the flag and do
	 * nothing. Example: calls at 0, 300 and 900 ms give a single refresh at 1000 ms. That refresh
	 * reads the newest client from the session, not the argument.
	 */
	@Override
	public void onSessionClientUpdated(SessionClient sessionClient) {
		// don't do it often, do it no more than once per second
		boolean needRunnable = false;
		// The check and the set happen together under the monitor, so two concurrent calls cannot
		// both queue a runnable.
		synchronized (this)
		{
			if (!clientUpdatePending)
			{
				needRunnable = true;
				clientUpdatePending = true;
			}
		}
		if(needRunnable)
		{
			// With the weak reference, the queued runnable does not keep a finished activity
			// alive. If the activity has been collected, the refresh is skipped.
			final WeakReference<SessionActivity> reference = new WeakReference<SessionActivity>(this);
			// wait one sec, then run
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					SessionActivity activity = reference.get();
					if(activity != null)
					{
						Session session = activity.getSession();
						if (session != null)
						{
							SessionClient client;
							synchronized (activity)
							{
								// The client is stored and the flag is cleared in one step, so an
								// update arriving after this point queues a fresh refresh.
								client = activity.myClient = session.getMyClient();
								activity.clientUpdatePending = false;
							}
							// Runs outside the lock, on the main thread because the runnable was
							// posted to the main looper.
							activity.updateFragmentsClient(client);
						}
					}
				}
			}, 1000);
		}
	}


	@Override public void onSessionModulePermissionUpdated(final EnabledModules modules) {
		// Applied through runOnUiThread because updateEnabledModules changes adapters and views.
		// If the caller is already on the UI thread, it runs at once.
		runOnUiThread(new Runnable()
		{
			@Override public void run() {
				updateEnabledModules(modules);
			}
		});
	}

	@Override public void onSessionClientJoined(SessionClient sessionClient) {}

	@Override public void onSessionClientLeft(int userId) {}

	@Override public void onChangedAccessControl(int slot, int permission) {

	}

	/**
	 * Checks run in this order: a paused activity relaunches itself with the key in an extra; then
	 * no session, the same pending key, a share already running and no service each end the
	 * request silently, while an unsupported device sends a rejection.
	 */
	@Override public void onAskToShareScreen(int key) {

		Log.d("SessionActivity", "askToShareScreen with key " + key);

		if (resumed == false)
		{
			// The extra brings the key back into this method through handleScreensharingIntent
			// once the activity resumes or binds.
			Intent intent = newScreensharingIntent(this, key);
			startActivity(intent);
			return;
		}

		//get the session ID
		Session session = getSession();

		//Session is dead or dying
		if(session == null)
		{
			Log.d("SessionActivity", "askToShareScreen: no active session");
			return;
		}

		// Used only in the dialog message.
		final int sessionId = session.getSessionId();

		// The marker holds the request's key while it is open, so a repeated request with the same
		// key is ignored until respondToScreenShareRequest resets it to -2, and onDestroy can reject it.
		if(key == pendingScreenshareKey)
		{
			Log.d("SessionActivity", "askToShareScreen: already asking for same key");
			return;
		}

		if(screenDataProvider != null && screenDataProvider.sharing)
		{
			Log.d("SessionActivity", "askToShareScreen: is already sharing");
			return;
		}

		SessionService sessionService = getSessionService();

		if(sessionService == null)
		{
			Log.d("SessionActivity", "askToShareScreen: no session service");
			return;
		}

		if (sessionService.getScreenDataProvider().isSupported() == false)
		{
			Log.d("SessionActivity", "askToShareScreen: screensharing not supported on this device");
			// respond to init screen share request & notify user about device context
			respondToScreenShareRequest(key, false);
			sessionService.getScreenDataProvider().notifyNotSupported(this);
			return;
		}

		// Recorded before the dialog is posted, so a repeat of the same key is dropped by the
		// check above while the dialog is queued or open.
		pendingScreenshareKey = key;

		// The dialog must be built on the UI thread, and runOnUiThread posts there if this call
		// came from another thread.
		runOnUiThread(new Runnable() {
			@Override public void run() {
				// accept directly if the desktop fragment is already presenting
				if ((currentFragment instanceof SessionDesktopFragment)) {

					SessionDesktopFragment desktopFragment = (SessionDesktopFragment)currentFragment;
					// The presenting flag is consumed here. It is cleared whether or not it was
					// set, so only the first request after the desktop fragment started presenting
					// is accepted without asking.
					boolean isPresenting = desktopFragment.presenting;
					desktopFragment.presenting = false;
					if (isPresenting) {
						respondToScreenShareRequest(key, true);
						return;
					}
				}
				final AlertDialog.Builder builder = new AlertDialog.Builder(SessionActivity.this);
				// Not cancelable, so the request ends only through one of the two buttons. Each
				// button sends a response and clears the marker.
				builder.setCancelable(false);
				builder.setTitle(R.string.screensharing_invitation_title);

				builder.setMessage(getString(R.string.screensharing_invitation_message, sessionId));

				//if the user accepts we respond with an acceptance
				builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Log.d("SessionActivity", "askToShareScreen: user accepted");

						respondToScreenShareRequest(key, true);
					}

				});

				//if rejected we respond with a rejection
				builder
						.setNegativeButton(R.string.reject, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Log.d("SessionActivity", "askToShareScreen: user declined");

								respondToScreenShareRequest(key, false);
							}
						});
				builder.show();
			}
		});
	}

	/**
	 * Receives the result of the consent screen started in onDesktopGrabberSet. A refusal stops
	 * the provider. Consent builds a MediaProjection from the result, registers the provider's
	 * callback and starts capture. Nothing happens if the service is gone.
	 */
	@Override
	public void onActivityResult (final int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_MEDIAPROJECTION) {
			SessionService sessionService = getSessionService();
			if (null != sessionService) {
				ScreenDataProvider provider = sessionService.getScreenDataProvider();
				if (resultCode != RESULT_OK) {
					provider.stop();
				} else {
					// provider.new creates the inner callback bound to this provider.
					// projectionManager was stored on the provider in onDesktopGrabberSet before
					// the consent screen opened. With a null handler, the projection delivers
					// callbacks on the calling thread's looper.
					provider.projectionCallback = provider.new ProjectionCallback(null);
					(provider.mediaProjection = provider.projectionManager.getMediaProjection(resultCode, data))
							.registerCallback(provider.projectionCallback, null);
					provider.startCapture(this);
				}
			}
		}
	}

	/**
	 * Shows the loading screen, builds the camera button and binds the service. Everything that
	 * needs the service waits for onServiceConnected.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {

		Log.i("SessionActivity", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session);

		// The preference defaults to true, so the screen stays on unless the user turned the
		// setting off.
		boolean keepScreenOn = getAppServices().preferences.getBoolean("stay_awake", true);
		if (keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Only the single-pane layout has this container. The loading fragment stays until a
		// drawer item replaces it.
		if (findViewById(R.id.container) != null) {
			// Create a new Fragment to be placed in the activity layout
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.container, new SessionLoadingFragment());
			ft.commit();
		}

		// Read from the inflated layout, so this must come after setContentView.
		twoPane = (findViewById(R.id.primary) != null);

		// default behaviour is to leave space below a displayed keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		if (cameraButton == null) {
			// Placed at the bottom centre and drawn translucent so it can sit over the camera
			// preview. Clicks toggle video.
			ImageButton button = new ImageButton(this);
			button.setImageResource(R.drawable.webcam_toggle);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 0;
			params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			button.setLayoutParams(params);
			button.setAlpha(0.4f);
			button.setOnClickListener(new VideoToggleClickListener(this));
			cameraButton = button;
		}

		Intent sessionServiceIntent = new Intent(this, SessionService.class);
		// BIND_AUTO_CREATE starts the service if it is not running. onDestroy unbinds with this
		// same connection object.
		bindService(sessionServiceIntent, this, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}


	@Override
	public void onNewIntent(Intent intent)
	{
		Log.i("SessionActivity", "onNewIntent");
		super.onNewIntent(intent);
		// Storing the new intent lets the next onResume find a screen share key that was delivered
		// to this existing instance.
		setIntent(intent);
	}

	@Override
	public void onResume() {
		Log.i("SessionActivity", "onResume");
		super.onResume();
		// Set first, so a share request replayed from the intent below shows its dialog here
		// instead of relaunching the activity.
		resumed = true;

		SessionService sessionService = getSessionService();
		if (sessionService == null) {
			// handleScreensharingIntent is skipped here; onServiceConnected handles the intent
			// once the binding completes.
			Log.i("SessionActivity", "onResume: no session service");
			return;
		}

		handleScreensharingIntent(getIntent());

		// update video container if not reconnecting, else it will be updated when reconnected
		if (connectionState != Session.CONNECTION_RECONNECTING) {
			Video video = sessionService.video;
			updateVideoService(video);
		}
	}

	/**
	 * Called from both onResume and onServiceConnected. Whichever runs first with a bound service
	 * handles the key, and because the extra is removed and the intent stored again, the other
	 * finds nothing to do. The -1 default is never used because the extra is checked first.
	 */
	public final void handleScreensharingIntent(Intent intent) {
		//if a screen share was requested
		if (intent.hasExtra("screensharingKey") == true) {
			Log.i("SessionActivity", "EXTRA_SCREENSHARING_KEY found");

			//show the dialog
			onAskToShareScreen(intent.getIntExtra("screensharingKey", -1));

			//remove this extra as it may be replayed
			intent.removeExtra("screensharingKey");

			//and make sure we keep the reference fo make this clean up persistent
			setIntent(intent);
		}
	}

	@Override
	public void onPause() {
		Log.i("SessionActivity", "onPause");
		// fromUser false leaves the service's Video flags untouched, so onResume can rebuild
		// preview and send through updateVideoService.
		stopVideo(false);
        releaseDecoders();
		// Cleared before super.onPause, so share requests from now on relaunch the activity
		// instead of opening a dialog.
		resumed = false;
		super.onPause();
	}

	@Override
	public void onDesktopGrabberSet(DesktopGrabber desktopGrabber) {
		// Starts sharing this device's screen once the session hands over a grabber. If no
		// projection exists yet, capture continues later in onActivityResult after the user
		// agrees.
		Log.i("SessionActivity", "onDesktopGrabberSet: " + desktopGrabber + ", previous grabber: " + this.desktopGrabber);

		// Only one grabber points at this activity at a time.
		if (this.desktopGrabber != null)
			this.desktopGrabber.setScreenImageProvider(null);

		this.desktopGrabber = desktopGrabber;
		this.desktopGrabber.setScreenImageProvider(this);

		if (screenDataProvider == null) {
			Log.d("SessionActivity", "startScreenSharing: creating ScreenDataProvider");

			SessionService sessionService = getSessionService();
			if (sessionService != null)
				screenDataProvider = sessionService.getScreenDataProvider();
			else {
				Log.d("SessionActivity", "startScreenSharing: can't create ScreenDataProvider, no session service");
				return;
			}
		}

		if (screenDataProvider.sharing == false) {
			Log.d("SessionActivity", "startScreenSharing: starting ScreenDataProvider");
			ScreenDataProvider provider = screenDataProvider;
			if (!provider.isSupported()) {
				provider.notifyNotSupported(this);
				provider.stop();
				return;
			}
			if (provider.sharing) {
				Log.i("ScreenDataProvider", "Provider is already sharing");
				return;
			}
			provider.context = getApplicationContext();
			// Set before consent is asked, so a grabber that arrives while the consent screen is
			// open takes the already-sharing branch.
			provider.sharing = true;
			if (provider.mediaProjection != null) {
				Log.i("ScreenDataProvider", "Starting with previous MediaProjection instance");
			}
			if (provider.mediaProjection == null) {
				// ask the user for permission to capture the screen
				MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
				provider.projectionManager = projectionManager;
				if (projectionManager == null) {
					Log.i("ScreenDataProvider", "ScreenDataProvider: No ProjectionManager Service found");
					return;
				}
				try {
					// Opens the system consent screen; the answer comes back to onActivityResult
					// with REQUEST_MEDIAPROJECTION. If no activity can handle the intent, the
					// provider reports it.
					startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_MEDIAPROJECTION);
					return;
				} catch (ActivityNotFoundException e) {
					provider.onCaptureIntentMissing(this);
					return;
				}
			}
			// Reached only when a projection from an earlier consent is still held, so no new
			// consent is needed.
			provider.startCapture(this);
		} else {
			Log.d("SessionActivity", "startScreenSharing: already ScreenDataProvider");
		}
	}

	/** Stops sending and previewing video. */
	public void stopVideo(boolean fromUser)
	{
		SessionService sessionService = getSessionService();
		Video video = sessionService != null ? sessionService.video : null;

		// With fromUser the service flags are cleared too, so updateVideoService will not restart
		// preview or send. Without it, for example from onPause, the flags survive and video
		// returns on resume.
		if (fromUser && video != null) {
			video.setSendEnabled(false);
			video.setPreviewEnabled(false);
		}

		CameraHandler handler = this.cameraHandler;
		if (handler == null) {
			Log.w("SessionActivity", "stopVideo: no active camera handler");
			return;
		}

		// The container is emptied only when handler.stopVideo returns true. This also removes the
		// camera button that attachPreviewView placed there.
		if (handler.stopVideo() == true) {
			ViewGroup videoContainer = (ViewGroup)findViewById(R.id.video_container);

			if (videoContainer != null) {
				videoContainer.removeAllViews();
			}
		}
	}

	/**
	 * Releases the camera. With fromUser only the send flag is cleared in Video, and the preview
	 * flag is left as it is.
	 */
	public void releaseCamera(boolean fromUser) {
		if (cameraHandler != null) {
			cameraHandler.release();
		}
		if (fromUser == true) {
			SessionService sessionService = getSessionService();
			if (sessionService != null) {
				Video video = sessionService.video;
				if (video != null) {
					video.setSendEnabled(false);
				}
			}
		}
	}

	/**
	 * Sets the container that shows the video views and passes it on to the
	 * video decoders holder.
	 */
	public void setVideoListContainer(LinearLayout videoListContainer, View emptyView) {
		Log.i("SessionActivity", "Updating video list container: " + videoListContainer);
		// A holder that already exists is updated directly; one created later picks these fields
		// up in updateVideoService.
		this.videoListContainer = videoListContainer;
		videoListView = emptyView;
		VideoDecodersHolder holder = videoDecodersHolder;
		if (holder != null) {
			holder.setVideoContainer(videoListContainer, emptyView);
		}
	}

	/**
	 * Starts the camera preview on the last camera used. With fromUser it records the preview
	 * choice in Video, and it attaches the preview view only when handler.startPreview returns
	 * true.
	 */
	public void startVideoPreview(boolean fromUser) {
		CameraHandler handler = cameraHandler;
		if (handler == null) {
			Log.w("SessionActivity", "could not startVideoPreview, no camera handler");
			return;
		}

		SessionService sessionService = getSessionService();

		if (sessionService == null) {
			Log.w("SessionActivity", "could not startVideoPreview, no session service");
			return;
		}


		int cameraId = handler.video.lastCameraUsed();
		// Ids for the back (0) and front (1) cameras are kept, and any other value becomes the
		// front camera. Example: 5 becomes 1, while 0 stays 0.
		if (cameraId != Camera.CameraInfo.CAMERA_FACING_BACK && cameraId != Camera.CameraInfo.CAMERA_FACING_FRONT) {
			cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
		boolean preview = handler.startPreview(this, cameraId);
		if (preview == true) {
			if (fromUser == true) {
				Video video = sessionService.video;
				if (video != null) {
					video.setPreviewEnabled(true);
				}
			}
			attachPreviewView();
		}
	}

	/**
	 * Needs both the camera handler and a bound binder. fromUser records the send choice in Video.
	 * updateVideoService and onServiceConnected restart sending only when preview is enabled as
	 * well.
	 */
	public void startVideoSend(boolean fromUser)
	{
		if(cameraHandler == null)
		{
			Log.w("SessionActivity", "could not startVideoSend, because this.mCameraHandler == null");
			return;
		}

		if(sessionBinder == null)
		{
			Log.w("SessionActivity", "could not startVideoSend, because this.sessionBinder == null");
			return;
		}

		if(fromUser)
		{
			SessionService sessionService = getSessionService();
			if(sessionService != null)
			{
				Video video = sessionService.video;
				if(video != null)
				{
					video.setSendEnabled(true);
				}
			}
		}

		cameraHandler.startSend();
	}

	/**
	 * Adds the preview at index 0, the bottom of the container's drawing order. The camera button
	 * is then moved in and added last, so it stays on top.
	 */
	public final void attachPreviewView() {
		CameraHandler handler = cameraHandler;

		ViewGroup videoContainer = (ViewGroup)findViewById(R.id.video_container);

		if (handler == null || videoContainer == null) {
			return;
		}

		CameraPreview preview = handler.preview;

		if (preview == null) {
			return;
		}

		videoContainer.addView(preview, 0);

		// move the camera button on top of the preview
		ViewParent cameraButtonParent = cameraButton.getParent();
		if (null != cameraButtonParent) {
			((ViewGroup) cameraButtonParent).removeView(cameraButton);
		}
		if (cameraButton != null) {
			videoContainer.addView(cameraButton);
		}
	}

	@Override
	public void onDestroy()
	{
		// Undoes each registration made in onServiceConnected and rejects any share request still
		// waiting. The rejection has to come before sessionBinder is cleared, because
		// respondToScreenShareRequest needs the service.
		SessionService sessionService = this.getSessionService();
		if(sessionService != null)
		{
			Log.i("SessionActivity", "removing sessionService listener");
			sessionService.listeners.removeListener(this);
			DesktopSharing desktopSharing = sessionService.desktopSharing;
			if (desktopSharing != null) {
				desktopSharing.getListener().removeListener(this);
			}

			if(sessionService.getScreenDataProvider() != null)
				sessionService.getScreenDataProvider().listeners.removeListener(this);

			if(pendingScreenshareKey != -2)
			{
				//if the session was dying we always respond with a rejection
				respondToScreenShareRequest(pendingScreenshareKey, false);
				pendingScreenshareKey = -2;
			}

			Session session = sessionService.localSession;
			if (session != null) {
				Log.i("SessionActivity", "removing session listener");
				session.getListener().removeListener(this);
			}
			sessionBinder = null;
		}

		// onCreate always binds, so this unbinds even before onServiceConnected, which then never
		// comes. sessionBinder is cleared, so getSessionService returns null from here on.
		sessionBinder = null;
		unbindService(this);

		super.onDestroy();
	}

	/**
	 * Applies enabled modules to whichever navigation exists. In single pane the drawer items are
	 * rebuilt and the first update makes the initial selection. In two pane the menu controller
	 * shows one panel for each enabled module.
	 */
	public final void updateEnabledModules(EnabledModules modules)
	{
		Log.i("SessionActivity", "updateEnabledModules:" + modules);
		if (modules == null) {
			Log.w("SessionActivity", "updateEnabledModules, change == null");
			return;
		}

		if(navigationDrawer != null)
		{
			SessionNavigationAdapter adapter = navigationDrawer.adapter;
			// Rebuilt only when the modules differ, so identical repeated updates do not notify
			// observers.
			if (!adapter.modules.equals(modules))
			{
				adapter.modules = modules;
				Log.i("NimbusNavigationDrawerArrayAdapter", "setEnabledModules, changed:" + modules);
				// Ids match the cases in onItemSelected: 3 desktop, 0 participants, 1 chat, 2
				// communication, 4 exit. Insertion order is drawer order, and exit always comes
				// last. Example: users and audio only give 0, 2, 4.
				adapter.itemIds.clear();
				if (adapter.modules.isDesktopSharing())
					adapter.itemIds.add(3L);
				if (adapter.modules.isUsers())
					adapter.itemIds.add(0L);
				if (adapter.modules.isChat())
					adapter.itemIds.add(1L);
				if (adapter.modules.isMyVideo() || adapter.modules.isAudio())
					adapter.itemIds.add(2L);
				adapter.itemIds.add(4L);
				// Notifying the observer makes the list redraw with the new items.
				DataSetObserver dataSetObserver = adapter.dataSetObserver;
				if (dataSetObserver != null)
					dataSetObserver.onChanged();
			}

			// Runs once per drawer. With no saved selection (-1) it falls back to mDefaultSelectedId.
			if (!navigationDrawer.mHasShownDrawer)
			{
				navigationDrawer.mHasShownDrawer = true;
				final long selectedId = navigationDrawer.mCurrentSelectedId;
				navigationDrawer.selectItem(selectedId == -1L ? navigationDrawer.mDefaultSelectedId : selectedId, false);
			}
		}
		else
		{
			SessionMenuController controller = menuHelper;
			if(controller != null && controller.activity.sessionBinder != null)
			{
				boolean moduleShown = false;
				if (modules.isUsers()) {
					controller.showPanel(R.id.session_menu_participant_container, R.id.session_menu_participants);
					moduleShown = true;
				}
				if (modules.isChat()) {
					controller.showPanel(R.id.session_menu_chat_container, R.id.session_menu_chat);
					moduleShown = true;
				}
				if (modules.isVideo()) {
					controller.showPanel(R.id.session_menu_communication_container, R.id.session_menu_communication);
					moduleShown = true;
				}
				if (modules.isDesktopSharing()) {
					SessionFragment desktopFragment = (SessionFragment) controller.activity.getFragmentManager().findFragmentById(R.id.secondary);
					if (desktopFragment != null) {
						desktopFragment.onModuleEnabled();
					}
				}
				// remove the loading placeholder once a module is shown
				if (moduleShown) {
					// The loading view is detached from its parent, so a later call finds nothing
					// to remove.
					View loadingView = controller.activity.findViewById(R.id.session_menu_loading);
					if (loadingView != null) {
						((ViewGroup) loadingView.getParent()).removeView(loadingView);
					}
				}
			}
		}
	}

	/**
	 * This method is called whenever a video is started or stopped. It starts
	 * or stops the video decoders if necessary.
	 * @param video VideoModule instance of the session service
	 */
	public final void updateVideoService(Video video) {
		if (sessionEnding == true) {
			Log.i("SessionActivity", "updateVideoService discarded because session will be destroyed");
			return;
		}
		Log.d("SessionActivity", "updateVideoService: " + video);
		if (video != null) {
			// The first call creates the holder. A later call reuses it: the holder is marked not
			// released, its views are cleared, it is reattached to its container and as the Video
			// listener, and a view is added for each decoder already present.
			if (videoDecodersHolder == null) {
				videoDecodersHolder = new VideoDecodersHolder(SessionActivity.this, video);
				videoDecodersHolder.setVideoContainer(videoListContainer, videoListView);
			} else {
				VideoDecodersHolder holder = videoDecodersHolder;
				holder.released = false;
				TreeMap<Integer, VideoDecoder> decoders = holder.video.getDecoders();
				synchronized (holder.videoOutputViews) {
					holder.videoOutputViews.clear();
				}
				holder.setVideoContainer(holder.videoContainer, holder.emptyView);
				holder.video.getListener().setListener(holder);
				for (Map.Entry<Integer, VideoDecoder> entry : decoders.entrySet()) {
					holder.addClientUi(entry.getKey(), entry.getValue());
				}
			}

			// Send restarts only together with preview, so a Video with send on and preview off
			// starts neither here.
			if (video.isPreviewEnabled() == true) {
				startVideoPreview(false);
				if (video.isSendEnabled() == true) {
					startVideoSend(false);
				}
			}
		} else {
			releaseDecoders();
		}
	}

	/**
	 * Detaches the holder from Video and from each decoder's listener, clears its views and drops
	 * it. While the session is ending the detaching is skipped, but the reference is still
	 * dropped.
	 */
	public final void releaseDecoders() {
		VideoDecodersHolder holder = videoDecodersHolder;
		if (holder != null) {
			if (sessionEnding) {
				Log.i("SessionActivity", "releaseDecoders discarded because session will be destroyed");
			} else {
				holder.released = true;
				holder.video.getListener().setListener(null);
				for (VideoDecoder decoder : holder.video.getDecoders().values()) {
					if (decoder != null) {
						decoder.getListener().removeListener(holder);
					}
				}
				Log.d("FVVideoDecodersHolder", "Clearing client views");
				synchronized (holder.videoOutputViews) {
					holder.videoOutputViews.clear();
				}
			}
			videoDecodersHolder = null;
		}
	}


	//////////////////////////////////////////// Fragment transitions ////////////////////////////////////////////////////////

	@Override
	public void onItemSelected(long item, int onScreenPosition) {

		// Only the single-pane drawer drives this; without a drawer the call is ignored. Every
		// case except exit creates a new fragment instance, so fragment state is not kept across
		// switches, and an unknown id throws.
		if(navigationDrawer == null)
			return;

		Log.i("SessionActivity", "before transaction");

		if(item == fragmentId)//already active
			return;

		switch ((int) item) {
		case 0:
			currentFragment = new SessionParticipantFragment();
			Log.i("SessionActivity", "changing sessionFragment to ID_PARTICIPANTS");
			break;
		case 1:
			currentFragment = new SessionChatFragment();
			Log.i("SessionActivity", "changing sessionFragment to ID_CHAT");
			break;
		case 2:
			currentFragment = new SessionCommunicationFragment();
			Log.i("SessionActivity", "changing sessionFragment to ID_COMMUNICATION");
			break;
		case 3:
			currentFragment = new SessionDesktopFragment();
			Log.i("SessionActivity", "changing sessionFragment to ID_DESKTOP");
			break;
		case 4:
			Log.i("SessionActivity", "changing sessionFragment to ID_EXIT");
			showDisconnectDialog();
			return;
		default:
			throw new InvalidParameterException("could load find fragment, id:"+item);
		}

		fragmentId = item;
		// The title is looked up by on-screen position rather than by id, because item order
		// depends on which modules are enabled.
		actionBarTitle = navigationDrawer.adapter.getItem(onScreenPosition);

		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// replace removes whatever is in the container, either the loading fragment or the
		// previous session fragment.
		ft.replace(R.id.container, currentFragment);
		ft.commit();
	}


	/**
	 * In two pane the communication and chat fragments sit in fixed menu slots and both receive
	 * the client. In single pane only the fragment on screen receives it.
	 */
	public final void updateFragmentsClient(SessionClient client) {
		if (twoPane) {
			FragmentManager fragmentManager = getFragmentManager();
			SessionCommunicationFragment communicationFragment = (SessionCommunicationFragment) fragmentManager.findFragmentById(R.id.session_menu_communication);
			if(communicationFragment != null)
			{
				communicationFragment.onClientChanged(client);
			}

			SessionChatFragment chatFragment = (SessionChatFragment)fragmentManager.findFragmentById(R.id.session_menu_chat);
			if(chatFragment!=null){
				chatFragment.onClientChanged(client);
			}
		} else {
			if (currentFragment != null) {
				currentFragment.onClientChanged(client);
			}

		}
	}

	@Override public void onDesktopSharingRendererSet(DesktopRenderer newRenderer) {
	}


	@Override public void onDesktopSharingInputSet(DesktopInput newInput) {

	}

	@Override
	public void onScreenShareStart(int sourceClientId)
	{
		// Only a toast is shown, and only while resumed.
		Log.i("SessionActivity", "onScreenShareStart, active: " + resumed);

		if(resumed)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{

					Toast.makeText(SessionActivity.this, R.string.session_info_sreensharing_start, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@Override
	public void onScreenShareStop(int sourceClientId)
	{
		// Sets the presenter to -1 and detaches the grabber even while paused; only the toast
		// depends on resumed.
		Session session = getSession();
		if (session != null) {
			session.setPresentator(-1);
		}

		Log.i("SessionActivity", "onScreenShareStop, active: " + resumed);

		if (desktopGrabber != null)
			desktopGrabber.setScreenImageProvider(null);

		if(resumed)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(SessionActivity.this, R.string.session_info_sreensharing_stop, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@Override public void onConnectionInfoError(int fromClientId, String messageString, String cleanMessageString) {

	}

	@Override public void onBackPressed()
	{
		// The desktop fragment gets the first chance to consume back. Otherwise back asks whether
		// to leave the session instead of finishing the activity.
		if (twoPane) {
			FragmentManager fragmentManager = getFragmentManager();
			SessionDesktopFragment desktopFragment = (SessionDesktopFragment) fragmentManager.findFragmentById(R.id.secondary);
			if (null != desktopFragment && desktopFragment.handleBackPress()) {
				// back event came from desktop fragment, no need to show dialog
				return;
			}
		} else {
			// check if we are is DesktopFragment
			if (currentFragment instanceof SessionDesktopFragment) {
				if (((SessionDesktopFragment)currentFragment).handleBackPress()) {
					return;
				}
			}
		}
		showDisconnectDialog();
	}

	/**
	 * Confirming stops audio, video and camera with fromUser true so the Video flags are cleared,
	 * drops the decoders, asks the service to close the session and returns to the welcome screen.
	 * Cancel only closes the dialog.
	 */
	public final void showDisconnectDialog()
	{
		// confirm dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.session_disconnect_message);
		builder.setTitle(R.string.session_disconnect_title);
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which)
			{
				if (sessionBinder == null)
				{
					// protect against multiple clicks on dialog
					return;
				}
				// stop audio streaming
				stopAudio();
				// Stop video streaming also, in case active
				stopVideo(true);
				releaseCamera(true);

				releaseDecoders();

				SessionService sessionService = getSessionService();
				if (sessionService != null) {
					sessionService.requestLocalClose();
				}
				returnToWelcome(SessionActivity.this);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}

	public static void returnToWelcome(SessionActivity activity)
	{
		// CLEAR_TOP removes activities above an existing welcome activity in the task, and finish
		// removes this one, so the session screen is not left on the back stack.
		Intent intent = new Intent(activity, WelcomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

///////////////////////////////////OPTION MENU METHODS /////////////////////////////////////////////////////////////


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only show items in the action bar relevant to this screen
		// if the drawer is not showing. Otherwise, let the drawer
		// decide what to show in the action bar.

		if (navigationDrawer != null && (navigationDrawer.mDrawerLayout == null || !navigationDrawer.mDrawerLayout.isDrawerOpen(navigationDrawer.mFragmentContainerView))) {
			// Reached only in single pane with the drawer closed or not yet set up. Two pane has
			// no drawer and gets the default menu.
			getMenuInflater().inflate(R.menu.session, menu);
			ActionBar ab = getActionBar();
			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			ab.setDisplayShowTitleEnabled(true);
			ab.setTitle(actionBarTitle);
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// forward camera and audio permission results to the communication fragment (in two panes
		// it sits in its panel)
		Fragment target = twoPane ? getFragmentManager().findFragmentById(R.id.session_menu_communication) : currentFragment;
		// Only codes 1001 and 1002 are forwarded, and only to a communication fragment. Those
		// codes with another fragment on screen, and any other code, go to the base class.
		if (target instanceof SessionCommunicationFragment && (requestCode == 1001 || requestCode == 1002)) {
			((SessionCommunicationFragment) target).onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void stopAudio()
	{
		// Stops the service's recorder. Called by the disconnect dialog and by onSessionClosing.
		SessionService sessionService = getSessionService();
		AudioRecorder audioRecorder = sessionService != null ? sessionService.audioRecorder : null;
		if (audioRecorder != null)
		{
			audioRecorder.stop();
		}
		else
		{
			Log.d("SessionActivity","stopAudio: no active recorder");
		}
	}
	//////////////////////////////////////// ONGOING SERVICE EVENTS////////////////////////////////////////////////////////

	@Override
	public void onSessionConnectionStateChanged(int state) {

	}

	@Override public void onSessionJoined() {

	}

	@Override
	public void onSessionCreated(int sessionId) {
	}

	@Override
	public void onConnectionLost() {
	}

	@Override public void onSessionOpened(Session session) {

	}


	@Override
	public void onSessionConnectionInfo(final int newSessionStatus) {
		// Only changes are acted on. Reconnecting releases the decoders on the calling thread.
		// Reconnected rebuilds video from the service's Video on the UI thread, which undoes that
		// release.
		if (newSessionStatus == connectionState) {
			return;
		}
		Log.i("SessionActivity", "Session connection state changed: " + newSessionStatus);
		connectionState = newSessionStatus;
		if (newSessionStatus == Session.CONNECTION_RECONNECTING) {
			Log.i("SessionActivity", "Session reconnecting, releasing video decoders");
			releaseDecoders();
		} else if (newSessionStatus == Session.CONNECTION_RECONNECTED) {
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (newSessionStatus == Session.CONNECTION_RECONNECTED) {
						SessionService sessionService = getSessionService();
						if (sessionService != null) {
							Log.i("SessionActivity", "Session reconnected, updating video");
							updateVideoService(sessionService.video);
						} else {
							Log.i("SessionActivity", "Service undefined after session reconnected");
						}
					}
				}
			});
		}
	}

	@Override
	public void onSessionDisplayError(final DisplayError error)
	{
		Log.i("SessionActivity", "SessionActivity::onDisplayError: " + error);
	}

	@Override public void onSessionError(int errorCode, int extension, String errorMessage) {
		Log.i("SessionActivity", "onSessionSessionError: " + errorCode + " description: "+errorMessage);
	}

	@Override
	public void onSessionSessionError(int errorCode, String errorMessage) {
		Log.i("SessionActivity", "onSessionSessionError: " + errorCode + " details: "+errorMessage);
	}

	@Override
	public void onSessionUserLoginError(int errorCode, int extension) {
	}

	@Override
	public void onSessionUserLoginSuccess(LoginResult result) {
	}


	public static Intent newScreensharingIntent(Context context, int key) {

		Log.i("SessionActivity", "newScreensharingInstance(context, " + key + ")");

		// NEW_TASK allows starting from a non-activity context. The key travels in the
		// screensharingKey extra that handleScreensharingIntent reads.
		Intent intent = new Intent(context, SessionActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("screensharingKey", key);

		return intent;
	}

	@Override public void onSessionClosed(final Session session) {
		// something went wrong, close activity
		if (resumed == false)
		{
			Intent intent = new Intent(this, WelcomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
		else
		{
			final WeakReference<SessionActivity> reference = new WeakReference<SessionActivity>(this);
			runOnUiThread(new Runnable()
			{
				@Override public void run()
				{
					SessionActivity activity = reference.get();
					if (null != activity)
					{
						Log.i("SessionActivity", "onSessionServiceSessionDestroyed");
						final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(R.string.session_closed_message);
						builder.setTitle(R.string.session_closed_title);
						builder.setPositiveButton(R.string.session_closed_ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								returnToWelcome(SessionActivity.this);
							}
						});
						builder.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								returnToWelcome(SessionActivity.this);
							}
						});
						builder.setCancelable(true);
						builder.show();
					}
				}
			});
		}
	}

	@Override public void onSessionClosing(final Session session) {
		Log.i("SessionActivity", "onSessionServiceSessionWillBeDestroyed");
		final WeakReference<SessionActivity> reference = new WeakReference<SessionActivity>(this);
		// Runs before sessionEnding is set, because releaseDecoders skips detaching once the flag
		// is true. After this, video and camera are stopped with fromUser true and audio is
		// stopped, on the UI thread.
		releaseDecoders();
		// from now on video updates and decoder releases are discarded
		sessionEnding = true;
		runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
				Log.i("SessionActivity", "onSessionServiceSessionWillBeDestroyed in UI Thread");
				SessionActivity activity = reference.get();
				if (null != activity)
				{
					// stop video streaming
					activity.stopVideo(true);

					activity.releaseCamera(true);

					// stop audio streaming
					activity.stopAudio();
				}
				else
				{
					Log.i("SessionActivity", "Can't stop audio and mCameraHandler, activity has been released");
				}
			}
		});
	}


	/**
	 * Returns null when the service is not bound or has no local session.
	 */
	public final Session getSession() {
		SessionService sessionService = getSessionService();
		if (sessionService == null) {
			Log.d("SessionActivity", "Can't get session, service is null");
			return null;
		}
		Session result = sessionService.localSession;
		if(result == null)
			Log.d("SessionActivity", "session is null");
		return result;
	}

	public final SessionService getSessionService() {
		// Null until onServiceConnected and again after onDestroy.
		return sessionBinder != null ? sessionBinder.service : null;
	}


	@Override public void onServiceConnected(ComponentName name, IBinder service) {
		// The service listener is added before the session check, so onDestroy removes it even
		// when no session was found.
		sessionBinder = (SessionBinder)service;
		SessionService sessionService = sessionBinder.service;

		Log.i("SessionActivity", "onServiceConnected, name:" + name + ", adding sessionService listener");
		sessionService.listeners.addListener(this);

		Video video = sessionService.video;
		// Preview and send are restored from the Video flags right after binding, the same way
		// updateVideoService does it.
		cameraHandler = new CameraHandler(this, video);

		if (video != null) {
			videoDecodersHolder = new VideoDecodersHolder(this, video);
			if (video.isPreviewEnabled() == true) {
				startVideoPreview(false);
				if (video.isSendEnabled() == true) {
					startVideoSend(false);
				}
			}
		}

		if(twoPane)
		{
			menuHelper = new SessionMenuController(this);
		}
		else
		{
			navigationDrawer = (NavigationDrawerFragment) getFragmentManager()
					.findFragmentById(R.id.navigation_drawer);

			if(navigationDrawer != null)
			{
				// Default selection for the drawer, taken from the binder's protocolVersion field.
				// updateEnabledModules uses it when no selection was saved.
				navigationDrawer.mDefaultSelectedId = sessionBinder.protocolVersion;
				DrawerLayout navigationDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

				// set up the navigation drawer
				Log.i("FVNavDrawerFragment", "setUp");
				navigationDrawer.mFragmentContainerView = navigationDrawer.getActivity().findViewById(R.id.navigation_drawer);
				navigationDrawer.mDrawerLayout = navigationDrawerLayout;

				// drawer shadow
				Drawable shadow = ContextCompat.getDrawable(navigationDrawerLayout.getContext(), R.drawable.drawer_shadow);
				navigationDrawerLayout.setDrawerShadow(shadow, GravityCompat.START);

				ActionBar actionBar = navigationDrawer.getActivity().getActionBar();
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);

				navigationDrawer.mDrawerToggle = new NavigationDrawerToggle(navigationDrawer, navigationDrawer.getActivity(),
						navigationDrawer.mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

				// The drawer opens by itself only while it has not been learned and the fragment
				// is not restored from saved state.
				if (!navigationDrawer.mNavigationDrawerLearned && !navigationDrawer.mFromSavedInstanceState) {
					navigationDrawer.mDrawerLayout.openDrawer(navigationDrawer.mFragmentContainerView, true);
				}

				// Posted so the refresh runs on the UI thread after this setup has finished.
				navigationDrawer.mDrawerLayout.post(new DrawerRefreshTask(navigationDrawer));
				navigationDrawer.mDrawerLayout.setDrawerListener(navigationDrawer.mDrawerToggle);
			}
			actionBarTitle = getTitle();
		}

		// A missing session is treated as a closed session. onSessionClosed is reached with null
		// and the activity returns to the welcome screen.
		Session session = sessionService.localSession;
		if (session == null)
		{
			// something went wrong
			onSessionClosed(null);
			return;
		}
		// A found session clears the ending flag, so video updates work again for it.
		sessionEnding = false;
		Log.i("SessionActivity", "Adding session listenr");

		session.getListener().addListener(this);

		sessionService.desktopSharing.getListener().addListener(this);

		sessionService.getScreenDataProvider().listeners.addListener(this);

		// Runs after the drawer is set up, because it rebuilds the drawer items and makes the
		// first selection.
		updateEnabledModules(session.getEnabledModules());

		if(navigationDrawer != null)
		{
			// set session id
			navigationDrawer.sessionId = session.getSessionId();
			navigationDrawer.showSessionId();
		}
		else if(menuHelper != null)
		{
			// In two pane the session id is appended to the activity title instead of shown in a
			// drawer.
			setTitle(getTitle() + " " + session.getSessionId());
		}

		// show dialog on demo session
		Session localSession = sessionService.localSession;
		int demoTimeout = localSession.getDemoTimeout();
		// show dialog once
		if (demoTimeout != 0 && localSession.getDemoDialogShown() == false)
		{
			// set shown flag
			localSession.setDemoDialogShown(true);
			// show dialog
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getText(R.string.demo_title));
			builder.setMessage(String.format(getText(R.string.demo_message_master).toString(), demoTimeout));
			builder.setPositiveButton(getText(R.string.demo_ok), new NoOpDialogClickListener());
			builder.show();
		}

		// Runs last so that a share request from the launching intent finds the service, session
		// and listeners ready.
		handleScreensharingIntent(getIntent());

	}

	@Override public void onServiceDisconnected(ComponentName name) {

	}

	/** Responds to a pending screen share request with an acceptance or a rejection. */
	public final void respondToScreenShareRequest(int key, boolean isScreenshareAccepted)
	{
		final SessionService sessionService = getSessionService();
		if(sessionService == null)
		{
			Log.d("SessionActivity", "respondToScreenShareRequest: no active session service");
			return;	// returning here implies that pendingScreenshareKey will never get reset to -2-code
		}

		// The marker is cleared before the awaiting check, so even a dropped response frees the
		// key for a new request.
		pendingScreenshareKey = -2;

		Log.i("NimbusSessionServic", "respondToScreensharingRequest(" + isScreenshareAccepted + ", " + key + ")");

		// The service flag makes sure only one response goes out per request. It is cleared before
		// sending, so a second response, for example from onDestroy, is ignored.
		if (!sessionService.awaitingScreenShareResponse)
		{
			Log.i("NimbusSessionServic", "respondToScreensharingRequest aborting, not waiting for a response");
			return;
		}
		sessionService.awaitingScreenShareResponse = false;

		Session session = sessionService.localSession;
		if (session != null) {
			if (isScreenshareAccepted)
			{
				session.setAccessControlAccepted(key, false);
			}
			else
			{
				session.setAccessControlRejected(key);
			}
		}
	}

	@Override public void onJoinInfoReceived(int permission, boolean waitingForOwners,
											 long startedTime) {

	}

}
