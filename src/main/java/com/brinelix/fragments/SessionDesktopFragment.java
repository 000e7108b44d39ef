/*
 * Displays frames from a shared remote desktop in a zoomable photo view, and forwards touch and
 * special-key input to that desktop only while the local client is controlling. onSessionBound
 * takes the session, desktop sharing and screen data provider from the bound service, registers
 * this fragment with them, and passes the renderer and input on to setRenderer and handleInput.
 * unbindSession removes those registrations and clears both again. Renderer callbacks copy pixels
 * into frameBitmap under this fragment's lock and post every view change with runOnUiThread. The
 * options menu toggles this device's own screen sharing, and updateShareMenu keeps the icon and
 * placeholder text in step with the provider's sharing flag. onCreateView must run before binding,
 * because the binding path uses the views, keyboard controllers and touch emulator it creates.
 */
package com.brinelix.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinelix.DisplayError;
import com.brinelix.EnabledModules;
import com.brinelix.KeyboardViewWithBackHandling;
import com.brinelix.LoginResult;
import com.brinelix.SessionService;
import com.brinelix.fcc.DesktopGrabber;
import com.brinelix.fcc.DesktopInput;
import com.brinelix.fcc.DesktopRenderer;
import com.brinelix.fcc.DesktopRendererListener;
import com.brinelix.fcc.DesktopSharing;
import com.brinelix.fcc.DesktopSharingListener;
import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fcc.SessionListener;
import com.openscape.oswebcollab.R;

import app.remote.input.GestureFilterListener;
import app.remote.input.MajorKeyboardController;
import app.remote.input.MinorKeyboardController;
import app.remote.input.SessionBinder;
import app.remote.input.SpecialKeyHandler;
import app.remote.input.TouchMouseEmulator;
import app.remote.input.VisibilityListener;
import app.core.screen.ScreenDataProvider;
import app.session.ui.SessionFragment;

import java.nio.ByteBuffer;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class SessionDesktopFragment extends SessionFragment implements View.OnClickListener, DesktopSharingListener,
        DesktopRendererListener, SessionListener, ScreenDataProvider.ScreenShareListener, VisibilityListener {
    /**
     * Starting value of myClientId until updateClientState reads the real id of the local client.
     */
    public static final int DEFAULT_VALUE = 0;

    // Menu item to share screens to others
    public MenuItem shareMenuItem;

    /**
     * Drives the system, minor and major keyboards. It is created in onCreateView and gets its
     * DesktopInput from handleInput.
     */
    public SpecialKeyHandler inputController;

    /**
     * Visible only while controlling. updateClientState and updateKeyboardLayout set it, and
     * onVisibilityChanged hides or shows it as keyboards open and close.
     */
    public ImageButton showKeyboardButton = null;

    public PhotoView photoView;

    /**
     * The attacher behind photoView that handles zoom and double taps. updateKeyboardLayout
     * refreshes it after layout changes.
     */
    public PhotoViewAttacher photoViewImpl;

    /**
     * Turns touches on photoView into desktop input. Its emulationEnabled follows the controlling
     * state.
     */
    public TouchMouseEmulator desktopController;
    /**
     * Set by the share menu action: true after this client asks to present, false after it stops
     * sharing.
     */
    public boolean presenting;
    public GestureFilterListener gestureFilterListener;
    public DesktopRenderer desktopRenderer;
    /**
     * Holds the latest frame. The renderer callback writes it under the fragment's lock,
     * setRenderer recycles it under the same lock, and it is replaced whenever the frame size
     * changes.
     */
    public Bitmap frameBitmap = null;
    /**
     * Last controlling state seen, so updateClientState can detect the change from controlling to
     * not controlling.
     */
    public boolean controlling = false;
    public int myClientId = DEFAULT_VALUE;

    /**
     * Set in onSessionBound and cleared in unbindSession. The menu and client-state code read it.
     */
    public Session session;

    public DesktopSharing desktopSharing;


    /**
     * Without this flag, onCreateOptionsMenu and onPrepareOptionsMenu are never called for the
     * desktop menu.
     */
    public SessionDesktopFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onChangedAccessControl(int accessControl, int clientId) {
    }

    @Override
    public void onScreenShareChanged(int sharing) {
        // The sharing value is ignored, because updateShareMenu reads the provider's flag itself.
        updateShareMenu();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.desktop_show_keyboard:
                inputController.showKeyboard();
                // Hides the button once the keyboard is requested. onVisibilityChanged(true) shows
                // it again.
                onVisibilityChanged(false);
                break;
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        int targetVisibility = isVisible ? View.VISIBLE : View.GONE;
        showKeyboardButton.setVisibility(targetVisibility);
    }

    /**
     * Swaps the renderer whose frames fill photoView. Passing the same renderer returns early, so
     * no repeated rerender is triggered. The old renderer's listener is detached first, so its
     * frames stop arriving here.
     */
    public final void setRenderer(DesktopRenderer targetRenderer) {
        if (desktopRenderer == targetRenderer) {
            return;
        }
        if (desktopRenderer != null) {
            desktopRenderer.getListener().setListener(null);
            desktopRenderer = null;
        }
        if (getView() != null) {
            // A null renderer shows the no-sharing text. A real renderer shows the loading text
            // until the first frame callback hides both.
            getView().findViewById(R.id.desktop_no_sharing).setVisibility(
                    targetRenderer == null ? View.VISIBLE : View.INVISIBLE);
            getView().findViewById(R.id.desktop_loading).setVisibility(
                    targetRenderer == null ? View.INVISIBLE : View.VISIBLE);
        }
        desktopRenderer = targetRenderer;
        if (desktopRenderer == null) {
            // The image is cleared before the bitmap is recycled, because drawing a recycled
            // bitmap throws.
            photoView.setImageBitmap(null);
            // Recycled under the lock that the renderer's callback holds while it fills frameBitmap.
            synchronized (this) {
                if (frameBitmap != null) {
                    frameBitmap.recycle();
                    frameBitmap = null;
                }
            }
            return;
        }
        // The fragment becomes the listener before rerender is called, so any frame produced by
        // rerender is delivered here.
        desktopRenderer.getListener().setListener(this);
        desktopRenderer.rerender();
    }

    /**
     * Reads the local client's controlling flag and applies it to the keyboard button, to touch
     * mouse emulation, and to double-tap handling, which stays enabled only while not controlling.
     * A missing session or client is only logged.
     */
    public final void updateClientState() {
        String text;
        if (session == null) {
            text = "session is null";
        } else {
            SessionClient sessionClient = session.getMyClient();
            if (sessionClient == null) {
                text = "my client is null";
            } else {
                boolean isControlling = sessionClient.isControlling();
                // On losing control while the button is hidden, meaning a keyboard is open, the
                // open keyboards are closed. Example: controlling is true, the new flag is false
                // and the minor keyboard is showing, so hideKeyboard and hideMinorKeyboard run.
                if (controlling && !isControlling && showKeyboardButton.getVisibility() != View.VISIBLE) {
                    if (inputController.isMinorVisible()) {
                        inputController.hideKeyboard();
                        inputController.hideMinorKeyboard();
                    }
                    if (inputController.isMajorVisible()) {
                        inputController.hideMajorKeyboard();
                    }
                }
                controlling = isControlling;
                myClientId = sessionClient.getId();
                // Registers for client updates. These come back through onSessionClientUpdated,
                // which calls this method again.
                session.getListener().addListener(this);
                int targetVisibility = isControlling ? View.VISIBLE : View.GONE;
                showKeyboardButton.setVisibility(targetVisibility);
                desktopController.emulationEnabled = isControlling;
                gestureFilterListener.doubleTapEnabled = !isControlling;
                return;
            }
        }
        Log.e("BrinelixSessionDeskto", text);
    }

    /**
     * Back from the major keyboard returns to the system keyboard and consumes the press. Back
     * from the minor keyboard closes it but still returns false, so the caller continues its own
     * back handling.
     */
    public boolean handleBackPress() {
        if (inputController.isMajorVisible()) {
            inputController.hideMajorKeyboard();
            inputController.showKeyboard();
            return true;
        }
        if (inputController.isMinorVisible()) {
            inputController.hideMinorKeyboard();
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateKeyboardLayout();
    }

    /**
     * Closes all three keyboards and resets the button to match controlling after a resume or
     * configuration change.
     */
    public final void updateKeyboardLayout() {
        inputController.hideKeyboard();
        inputController.hideMajorKeyboard();
        inputController.hideMinorKeyboard();
        int targetVisibility = controlling ? View.VISIBLE : View.GONE;
        showKeyboardButton.setVisibility(targetVisibility);
        // The Handler uses the calling thread's looper. The attacher update runs 500 ms later and
        // is skipped if the attacher is gone.
        Handler updatePhotoView = new Handler();
        updatePhotoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (photoViewImpl != null) {
                    photoViewImpl.update();
                }
            }
        }, 500);
    }

    @Override
    public void unbindSession() {
        // Undoes onSessionBound by detaching this fragment from sharing, renderer, session and
        // screen provider.
        Log.i("BrinelixSessionDeskto", "resetSessionBinder()");
        DesktopSharing desktopSharing = this.desktopSharing;
        Session session = this.session;
        DesktopRenderer desktopRenderer = this.desktopRenderer;
        ScreenDataProvider screenDataProvider = null;
        // The provider is looked up through binder, so this must happen before binder is set to
        // null at the end.
        if (binder != null && binder.service != null) {
            SessionService sessionService = binder.service;
            screenDataProvider = sessionService.getScreenDataProvider();
        }
        if (desktopSharing != null) {
            desktopSharing.getListener().removeListener(this);
        }
        if (desktopRenderer != null) {
            desktopRenderer.getListener().setListener(null);
        }
        if (session != null) {
            session.getListener().removeListener(this);
            this.session = null;
        }
        if (screenDataProvider != null) {
            screenDataProvider.listeners.removeListener(this);
        }
        // Also recycles the frame bitmap and shows the no-sharing text.
        setRenderer(null);
        // Clearing the input means touches and keys stop reaching the desktop.
        handleInput(null);
        showKeyboardButton.setOnClickListener(null);
        photoView.setOnClickListener(null);
        binder = null;
    }

    /**
     * Runs from bindSession once binder is set. Desktop listeners are registered only when both a
     * session and desktop sharing exist. Client state and the menu update whenever a session exists.
     */
    @Override
    public void onSessionBound() {
        // A null service leaves both fields unchanged and skips all registration.
        SessionService sessionService = binder.service;
        Session session = null;
        DesktopSharing desktopSharing;
        ScreenDataProvider screenDataProvider;
        if (sessionService != null) {
            session = sessionService.localSession;
            desktopSharing = sessionService.desktopSharing;
            screenDataProvider = sessionService.getScreenDataProvider();
            this.session = session;
            this.desktopSharing = desktopSharing;
        } else {
            screenDataProvider = null;
            desktopSharing = null;
        }
        if (session != null) {
            if (desktopSharing != null) {
                desktopSharing.getListener().addListener(this);
                if (screenDataProvider != null) {
                    screenDataProvider.listeners.addListener(this);
                }
                // Renderer and input are taken once here. Later replacements arrive through
                // onDesktopSharingRendererSet and onDesktopSharingInputSet.
                setRenderer(desktopSharing.getRenderer());
                handleInput(desktopSharing.getInput());
            }
            updateClientState();
            showKeyboardButton.setOnClickListener(this);
            updateShareMenu();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Keeps the share item so updateShareMenu can change its icon later. Only the first
        // matching item is used.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == R.id.action_share_screen) {
                shareMenuItem = menu.getItem(i);
                updateShareMenu();
                break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i("BrinelixSessionDeskto", "onCreateOptionsMenu");
        inflater.inflate(R.menu.desktop, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ScreenDataProvider screenDataProvider;

        switch (item.getItemId()) {
            case R.id.action_share_screen:
                Log.i("BrinelixSessionDeskto", "onOptionsItemSelected R.id.action_share_screen");
                // binder and its service are dereferenced without checks, so this action must only
                // be used while bound.
                screenDataProvider = binder.service.getScreenDataProvider();
                // While sharing, a second press stops it. Presenter -1 clears the presenter, and the
                // capture stops.
                if (screenDataProvider.sharing) {
                    // Turn off screen sharing
                    presenting = false;
                    session.setPresentator(-1);
                    screenDataProvider.stop();
                    updateShareMenu();
                    break;
                }

                // Only allow master to start screen sharing.
                SessionClient myClient = session.getMyClient();
                // A null client skips the master check and the presenter call, but still goes on
                // to the permission step.
                if (myClient != null && !myClient.isMaster()) {
                    Toast.makeText(getActivity(), R.string.alert_screensharing_master_only, Toast.LENGTH_SHORT).show();
                    break;
                }

                // Without permission, the request is started and the handler returns, and
                // presenting stays unchanged until a later press.
                if (!screenDataProvider.isScreenSharePermitted()) {
                    screenDataProvider.requestScreenShare(getActivity());
                    break;
                }

                // This method only marks presenting and sets the presenter; it does not start
                // capture itself.
                presenting = true;
                if (myClient != null) {
                    session.setPresentator(myClient.getId());
                }
                updateShareMenu();
                break;
            default:
                Log.i("BrinelixSessionDeskto", "onOptionsItemSelected default");
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("BrinelixSessionDeskto", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_session_desktop, container, false);

        // The fields set here are used later by binding, so the view must exist before
        // onSessionBound runs.
        photoView = (PhotoView) view.findViewById(R.id.desktop_renderer);

        // Assumes PhotoView's implementation is a PhotoViewAttacher.
        photoViewImpl = (PhotoViewAttacher) photoView.getIPhotoViewImplementation();

        desktopController = new TouchMouseEmulator(photoView);
        // Double taps on the photo pass through this filter. updateClientState turns its
        // doubleTapEnabled off while controlling.
        GestureFilterListener gestureFilterListener = new GestureFilterListener(photoViewImpl);
        this.gestureFilterListener = gestureFilterListener;
        photoViewImpl.setOnDoubleTapListener(gestureFilterListener);

        ImageButton showKeyboardButton = (ImageButton) view
                .findViewById(R.id.desktop_show_keyboard);

        View minorKeyboard = view.findViewById(R.id.special_input_minor);
        MinorKeyboardController minorKeyboardHandler = new MinorKeyboardController(getActivity(),
                (KeyboardViewWithBackHandling) minorKeyboard);
        View majorKeyboard = view.findViewById(R.id.special_input_major);
        MajorKeyboardController majorKeyboardHandler = new MajorKeyboardController(getActivity(),
                (KeyboardView) majorKeyboard);
        View keyboardHack = view.findViewById(R.id.keyboardHack);
        // The controller receives this fragment as its VisibilityListener, which
        // onVisibilityChanged implements to show or hide the keyboard button.
        inputController = new SpecialKeyHandler(getActivity(), minorKeyboardHandler,
                majorKeyboardHandler, keyboardHack, this);

        this.showKeyboardButton = showKeyboardButton;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateKeyboardLayout();
    }

    @Override
    public void onSessionCreated(int sessionId) {

    }

    @Override
    public void onSessionJoined() {

    }

    @Override
    public void onSessionUserLoginSuccess(LoginResult loginResult) {

    }

    @Override
    public void onSessionSessionError(int errorId, String errorDetails) {

    }

    @Override
    public void onSessionUserLoginError(int errorId, int loginErrorCode) {

    }

    @Override
    public void onSessionError(int errorId, int reason, String errorDetails) {

    }

    @Override
    public void onSessionConnectionInfo(int info) {

    }

    @Override
    public void onSessionConnectionStateChanged(int state) {

    }

    @Override
    public void onSessionClientJoined(SessionClient sessionClient) {

    }

    /**
     * Only updates for the local client matter. The state is applied on the UI thread, and nothing
     * happens once the fragment has no activity.
     */
    @Override
    public void onSessionClientUpdated(SessionClient client) {
        if (client == null) {
            return;
        }
        if (client.getId() != myClientId) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateClientState();
            }
        });
    }


    @Override
    public void onSessionClientLeft(int userId) {

    }

    @Override
    public void onSessionModulePermissionUpdated(EnabledModules enabledModules) {

    }

    @Override
    public void onSessionDisplayError(DisplayError displayError) {

    }

    @Override
    public void onPresenterChanged(int presenter) {
        updateShareMenu();
    }

    /**
     * Work runs on the UI thread. sharing counts as false when unbound. The icon changes only
     * after onPrepareOptionsMenu has stored the item, while the placeholder text is always set,
     * which needs getView() to be non-null.
     */
    public final void updateShareMenu() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SessionBinder sessionBinder = binder;
                    boolean sharing = sessionBinder != null && sessionBinder.service.getScreenDataProvider().sharing;

                    if (sharing) {
                        if (shareMenuItem != null) {
                            shareMenuItem.setIcon(R.drawable.ic_screen_share_active_24dp);
                        }

                        TextView noSharing = (TextView) getView().findViewById(R.id.desktop_no_sharing);

                        noSharing.setText(R.string.session_info_sreensharing_start);

                    } else {
                        if (shareMenuItem != null) {
                            shareMenuItem.setIcon(R.drawable.ic_stop_screen_share_inactive_24dp);
                        }

                        TextView noSharing = (TextView) getView().findViewById(R.id.desktop_no_sharing);

                        noSharing.setText(R.string.desktop_no_sharing);

                    }
                }
            });
        }
    }

    @Override
    public void onJoinInfoReceived(int permission, boolean waitingForOwners, long startedTime) {

    }

    @Override
    public void onDesktopGrabberSet(DesktopGrabber desktopGrabber) {

    }

    /**
     * Moves the new input to the UI thread, because handleInput touches the keyboards. The
     * callback is dropped when there is no activity.
     */
    @Override
    public void onDesktopSharingInputSet(final DesktopInput desktopInput) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                handleInput(desktopInput);
            }
        });
    }

    /**
     * Gives the same DesktopInput, or null, to both the key handler and the touch emulator, then
     * closes the system keyboard.
     */
    public final void handleInput(DesktopInput desktopInput) {
        Log.i("BrinelixSessionDeskto", "handle input got set");
        inputController.desktopInput = desktopInput;
        inputController.hideKeyboard();
        desktopController.desktopInput = desktopInput;
    }

    /**
     * Moves the new renderer to the UI thread, because setRenderer changes views. The callback is
     * dropped when there is no activity.
     */
    @Override
    public void onDesktopSharingRendererSet(final DesktopRenderer desktopRenderer) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setRenderer(desktopRenderer);
            }
        });
    }

    /**
     * Pixels are copied on the calling thread, holding this fragment's lock so that setRenderer
     * cannot recycle frameBitmap meanwhile, and every view change is posted to the UI thread. A
     * new ARGB_8888 bitmap is made only when the size changes. For example, 1920×1080 needs 1920 ×
     * 1080 × 4 = 8,294,400 bytes. data must hold at least width × height × 4 bytes, or
     * copyPixelsFromBuffer throws.
     */
    @Override
    public synchronized void onDesktopRendererSamplesNotification(final long epochTimeMicros, ByteBuffer data,
                                                     final int width, final int height) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Bitmap targetFrame = frameBitmap;
        // Example: a 1280×720 frame followed by a 1920×1080 frame fails this check, so a new
        // bitmap is made and the old one is cleared and recycled.
        if (targetFrame == null || targetFrame.getWidth() != width
                || targetFrame.getHeight() != height) {
            final Bitmap old = targetFrame;
            if (old != null) {
                // The old bitmap is recycled on the UI thread only after photoView has let go of
                // it.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ImageView imageView = photoView;
                        if (imageView != null) {
                            imageView.setImageBitmap(null);
                        }
                        old.recycle();
                    }
                });
            }
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // frameBitmap switches at once, so the copy below fills the new bitmap. photoView
            // receives it in a posted task that also hides both placeholder texts.
            frameBitmap = bitmap;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (photoView == null) {
                        return;
                    }
                    if (getView() != null) {
                        TextView noSharing = (TextView) getView().findViewById(R.id.desktop_no_sharing);
                        TextView loading = (TextView) getView().findViewById(R.id.desktop_loading);
                        if (noSharing != null) {
                            noSharing.setVisibility(View.GONE);
                        }
                        if (loading != null) {
                            loading.setVisibility(View.GONE);
                        }
                    }
                    photoView.setImageBitmap(bitmap);
                }
            });
        }
        frameBitmap.copyPixelsFromBuffer(data);
        // Redraws photoView with the newly copied pixels.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ImageView imageView = photoView;
                if (imageView != null) {
                    imageView.invalidate();
                }
            }
        });
    }
}
