/*
 * Shows a remote desktop session and sends touch and keyboard input back to it. The activity binds
 * to SessionService and, once connected, registers itself as the desktop sharing listener and the
 * renderer listener. Each decoded frame is copied into a reused bitmap shown in a PhotoView, and
 * view changes are posted with runOnUiThread. TouchMouseEmulator and SpecialKeyHandler both
 * receive the session's DesktopInput through setInput. The settings dialog and the disconnect
 * prompt act on the bound service, so most handlers need serviceBinder to be set first.
 */
package com.brinelix.activities

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil

import com.brinelix.SessionService
import com.brinelix.fcc.DesktopGrabber
import com.brinelix.fcc.DesktopInput
import com.brinelix.fcc.DesktopRenderer
import com.brinelix.fcc.DesktopRendererListener
import com.brinelix.fcc.DesktopSharingListener
import com.brinelix.fcc.Session
import com.openscape.oswebcollab.R

import app.remote.input.GestureFilterListener
import app.remote.input.MajorKeyboardController
import app.remote.input.MinorKeyboardController
import app.remote.input.SessionBinder
import app.remote.input.SpecialKeyHandler
import app.remote.input.TouchMouseEmulator
import app.remote.input.VisibilityListener
import app.ui.binding.ActivityRemoteSessionBinding
import app.ui.binding.ControlPanelBinding
import app.dialog.SessionActionListener
import app.session.ui2.PasswordCallback
import app.ui.BaseBrinelixActivity
import app.ui.MonitorSelectedListener
import app.ui.RebootDialogListener

import java.nio.ByteBuffer

import uk.co.senab.photoview.PhotoView
import uk.co.senab.photoview.PhotoViewAttacher

class RemoteSessionActivity : BaseBrinelixActivity(),

    SessionActionListener, VisibilityListener, ServiceConnection, DesktopSharingListener,
    DesktopRendererListener, PasswordCallback {

    // Mode 0 clears the renderer and recycles the bitmap, mode 1 shows the bitmap.
    class BitmapUpdateRunnable : Runnable {

        private val bitmap: Bitmap;
        private val activity: RemoteSessionActivity
        private val mode: Int;

        constructor (mode: Int, activity: RemoteSessionActivity, bitmap: Bitmap) : super() {
            this.mode = mode;
            this.activity = activity;
            this.bitmap = bitmap
        }

        /**
         * Mode 0 removes the bitmap from the view before recycling it, so the view is never left
         * holding a recycled bitmap.
         */
        override fun run() {
            when (this.mode) {
                0 -> {
                    activity.desktopRendererUi.setImageBitmap(null);
                    this.bitmap.recycle();
                }
                1 -> activity.desktopRendererUi.setImageBitmap(this.bitmap);
                else -> throw NullPointerException();
            }
        }

    }

    /**
     * Set in onCreate before anything reads it; the layout's click handlers are bound to this
     * activity through setActivity.
     */
    lateinit var binding: ActivityRemoteSessionBinding;
    var settingsMenuBinding: ControlPanelBinding? = null;
    var menuDialog: androidx.appcompat.app.AlertDialog? = null;
    /**
     * Stays null until onServiceConnected. The handlers that dereference it with !! throw if they
     * run before the service connects.
     */
    @JvmField var serviceBinder: SessionBinder? = null;
    var session: Session? = null;
    /**
     * Used as the spinner position when the monitor list is filled. Entry 0 of that list is the
     * select prompt and entry 1 is the all-monitors entry.
     */
    @JvmField var monitorSelection: Int = 0;
    lateinit var desktopRendererUi: PhotoView;
    lateinit var desktopRendererUiAttach: PhotoViewAttacher;
    lateinit var mouseEmulationListener: TouchMouseEmulator;
    lateinit var photoDoubleClickListener: GestureFilterListener;
    lateinit var keyboardHandler: SpecialKeyHandler;
    /**
     * Kept across frames and replaced only when a frame arrives with a different width or height.
     */
    var frameBitmap: Bitmap? = null;
    /**
     * Starts at 2, so the medium button is highlighted until the user picks another quality.
     */
    var quality: Int = 2

    companion object {
        const val defaultMonitorIndex = 0;
    }

    /**
     * Stores the quality first so the next menu highlights it, then closes the menu and passes the
     * value to the service's desktop sharing.
     */
    override fun onQualitySelected(quality: Int) {
        val binder: SessionBinder? = this.serviceBinder;
        val sessionService: SessionService = binder!!.service;
        this.quality = quality;
        if (this.menuDialog != null) {
            this.menuDialog!!.cancel();
        }
        sessionService.desktopSharing.setQuality(quality);
    }

    /**
     * Action 0 sends Alt+Tab, 1 sends Ctrl+Alt+Del and 2 sends Ctrl+Esc. Any other value only
     * closes the menu.
     */
    override fun onKeyComboSelected(action: Int) {
        val binder: SessionBinder? = this.serviceBinder;
        val sessionService: SessionService = binder!!.service;
        if (this.menuDialog != null) {
            this.menuDialog!!.cancel();
        }
        if (action == 0) {
            sessionService.desktopSharing.sendAltTab();
        } else {
            if (action == 1) {
                sessionService.desktopSharing.sendCtrlAltDel();
                return;
            }
            if (action == 2) {
                sessionService.desktopSharing.sendCtrlEsc();
            }
        }
    }

    override fun onPasswordEntered(password: String) {
    }

    /**
     * super is never called, so back never finishes the activity directly. An open major keyboard
     * is swapped for showKeyboard and the press is consumed. An open minor keyboard is hidden, but
     * handled stays 0, so the disconnect prompt still appears.
     */
    override fun onBackPressed() {
        var handled = 0;
        if (this.keyboardHandler.isMajorVisible) {
            keyboardHandler.hideMajorKeyboard();
            keyboardHandler.showKeyboard();
            handled = 1;
        } else if (this.keyboardHandler.isMinorVisible) {
            keyboardHandler.hideMinorKeyboard();
        }

        if (handled != 0) {
            return;
        }

        this.confirmDisconnect();
    }

    /**
     * Each call builds a new dialog and binding and overwrites the previous references.
     * setFilterModel(this) routes the menu's buttons back to this activity's handlers.
     */
    override fun onClickMore(view: View) {
        this.menuDialog =
            androidx.appcompat.app.AlertDialog.Builder(this).create()
        this.settingsMenuBinding = DataBindingUtil.inflate<ControlPanelBinding>(
            LayoutInflater.from(this),
            R.layout.rm_session_settings_menu,
            null,
            false
        )
        this.settingsMenuBinding!!.setFilterModel(this);
        this.menuDialog!!.setCancelable(true);
        this.menuDialog!!.setView(this.settingsMenuBinding!!.root);

        val currentQuality = this.quality;
        val accentColor = ContextCompat.getColor(this, R.color.colorAccent);
        val whiteColor = ContextCompat.getColor(this, R.color.white);

        settingsMenuBinding?.lowQualityButton?.setTextColor(whiteColor)
        settingsMenuBinding?.mediumQualityButton?.setTextColor(whiteColor)
        settingsMenuBinding?.highQualityButton?.setTextColor(whiteColor)

        var selectedButton: Button? = null

        // Quality 1 highlights lowQualityButton, 2 highlights mediumQualityButton and 3
        // highlights highQualityButton. Any other value leaves all three white.
        if (currentQuality != 1) {
            if (currentQuality != 2) {
                if (currentQuality == 3) {
                    selectedButton = settingsMenuBinding?.highQualityButton;
                }
            } else {
                selectedButton = settingsMenuBinding?.mediumQualityButton;
            }
        } else {
            selectedButton = settingsMenuBinding?.lowQualityButton;
        }

        selectedButton?.setTextColor(accentColor);
        // Needs serviceBinder to be set. Until the monitor count is known, the spinner stays as
        // inflated and a retry is scheduled.
        this.populateMonitorList();
        // Anchors the dialog at the bottom of the screen by changing the window's gravity before
        // show.
        val window = this.menuDialog!!.window;
        val attributes = window!!.attributes;
        attributes.gravity = Gravity.BOTTOM;
        window.attributes = attributes;
        this.menuDialog!!.show();
    }

    /**
     * Closes the settings menu first. Yes is handled by RebootDialogListener, and cancel only
     * dismisses the prompt.
     */
    override fun onClickRestart(view: View) {
        if (this.menuDialog != null) {
            this.menuDialog!!.cancel();
        }

        val builder = AlertDialog.Builder(this);
        builder.setTitle(R.string.rm_session_restart_title);
        builder.setMessage(R.string.rm_session_restart_message);
        builder.setPositiveButton(
            android.R.string.yes,
            RebootDialogListener(this)
        );
        builder.setNegativeButton(android.R.string.cancel, null as DialogInterface.OnClickListener?);
        builder.show();
    }

    /**
     * Any scale up to 2 zooms to 2.5 and anything larger resets to 1. For example, 1.0 becomes
     * 2.5, 2.5 becomes 1.0, and a pinch to 2.2 resets to 1.0 on the next tap.
     */
    override fun onClickToggleZoom(view: View) {
        if (desktopRendererUi.scale <= 2f) {
            this.desktopRendererUi.setScale(2.5f, true);
            this.binding.zoomButton.setImageResource(R.drawable.ic_zoom_out);
        } else {
            this.desktopRendererUi.setScale(1f, true);
            this.binding.zoomButton.setImageResource(R.drawable.ic_zoom_in);
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_remote_session);
        binding.setActivity(this);
        // The screen stays on unless "stay_awake" is set to false.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (appServices.preferences.getBoolean("stay_awake", true)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // onServiceConnected is delivered on the main thread after onCreate returns, so the
        // lateinit fields below are set before it uses them.
        this.bindService(Intent(this, SessionService::class.java), this, Context.BIND_AUTO_CREATE);
        // Mouse emulation and double-tap filtering both act on the PhotoView's attacher. This
        // happens before onServiceConnected enables or disables them.
        desktopRendererUi = binding.remoteDesktopRenderer;
        desktopRendererUiAttach = desktopRendererUi.getIPhotoViewImplementation() as PhotoViewAttacher;
        this.mouseEmulationListener = TouchMouseEmulator(desktopRendererUi);
        val doubleClickListener = GestureFilterListener(desktopRendererUiAttach);
        this.photoDoubleClickListener = doubleClickListener;
        desktopRendererUiAttach.setOnDoubleTapListener(this.photoDoubleClickListener);

        // Both keyboard controllers are created here and handed to SpecialKeyHandler, which this
        // activity uses for showing, hiding and resetting them.
        val minor = MinorKeyboardController(this, binding.keyboardMinor);
        val major = MajorKeyboardController(this, binding.keyboardMajor);
        this.keyboardHandler =
            SpecialKeyHandler(this, minor, major, binding.keyboardHack, this)
    }

    /**
     * Removes this activity from the sharing listeners and asks the service to close the local
     * session before unbinding. If the service never connected, only the unbind runs.
     */
    override fun onDestroy() {
        val sessionService = serviceBinder?.service;
        if (sessionService != null) {
            val desktopSharing = sessionService.desktopSharing;
            if (desktopSharing != null) {
                desktopSharing.listener.removeListener(this);
            }
            sessionService.requestLocalClose();
        }
        this.unbindService(this);
        super.onDestroy();
    }

    /**
     * The sharing listener is added even when there is no local session. Input, the renderer hook
     * and mouse emulation are wired only when a session exists. rerender asks the renderer to
     * produce output again, so a frame can reach this view without waiting for a change on the
     * remote side.
     */
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        val binder = service as SessionBinder;
        serviceBinder = binder;
        val sessionService = binder.service
        val desktopSharing = sessionService.desktopSharing;
        desktopSharing.listener.addListener(this);
        this.session = sessionService.localSession;
        if (this.session != null) {
            val sharing = sessionService.desktopSharing;
            val renderer = sharing.renderer;
            if (renderer != null) {
                val rendererListener = renderer.listener;
                rendererListener.setListener(this);
                renderer.rerender();
            }

            this.setInput(sessionService.desktopSharing.input);
            this.mouseEmulationListener.emulationEnabled = true;
            // Double-tap handling is turned off while mouse emulation is on.
            this.photoDoubleClickListener.doubleTapEnabled = false;
        }

    }

    override fun onServiceDisconnected(name: ComponentName?) {
    }

    /**
     * A null input is passed on to both handlers as is. The keyboard handler is reset after its
     * input changes.
     */
    fun setInput(input: DesktopInput?) {
        this.keyboardHandler.desktopInput = input;
        this.keyboardHandler.reset();
        this.mouseEmulationListener.desktopInput = input;
    }

    /**
     * A count of -1 makes this method run again every 500 ms until the count is known. Otherwise
     * the list is the prompt, then "all", then numbered entries 1 up to count minus 1. For
     * example, a count of 3 gives four entries: select, all, monitor 1 and monitor 2.
     */
    fun populateMonitorList() {
        val binder = serviceBinder!!;
        val sessionService = binder.service;
        val desktopSharing = sessionService.desktopSharing;
        val monitorCount = desktopSharing.monitorCount;

        // The monitor count is not known yet, try again later
        if (monitorCount == -1) {
            // Handler() binds to the calling thread's looper, so the retry runs on the same
            // thread.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    populateMonitorList()
                }
            }, 500);
        } else {
            val list = ArrayList<String>();

            list.add(getString(R.string.rm_session_monitor_select));
            list.add(getString(R.string.rm_session_monitor_selection_all));

            val sharing = sessionService.desktopSharing
            val count = sharing.monitorCount
            var index = 1;
            while (index < count) {
                list.add(getString(R.string.rm_session_monitor_selection, index))
                index++
            };

            val adapter = ArrayAdapter(this, R.layout.rm_select_monitor_spinner_item, list)
            // These calls are null-safe, so if the menu was never opened the list is built but not
            // shown anywhere.
            this.settingsMenuBinding?.spinner?.setAdapter(adapter)
            this.settingsMenuBinding?.spinner?.setSelection(monitorSelection);
            this.settingsMenuBinding?.spinner?.setVisibility(View.VISIBLE);
            this.settingsMenuBinding?.divider?.setVisibility(View.VISIBLE);
            this.settingsMenuBinding?.spinner?.onItemSelectedListener = MonitorSelectedListener(this, sessionService);
        }

    }

    /**
     * Runs on resume and after configuration changes. It resets and hides both keyboards, shows
     * the menu bar, and after 500 ms updates the attacher so the image fits the layout that has
     * just been resized.
     */
    fun showMenu() {
        this.keyboardHandler.reset();
        this.keyboardHandler.hideMajorKeyboard();
        this.keyboardHandler.hideMinorKeyboard();
        this.binding.rlMenu.setVisibility(View.VISIBLE);
        Handler().postDelayed({ desktopRendererUiAttach.update() }, 500);
    }

    /**
     * true shows the menu bar and false removes it from layout with GONE.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        var visibility = View.GONE
        if (visible) {
            visibility = View.VISIBLE
        }

        binding.rlMenu.visibility = visibility;
    }

    /**
     * Hides the menu bar while the keyboard is showing.
     */
    override fun onClickKeyboard(view: View) {
        this.keyboardHandler.showKeyboard()
        this.onVisibilityChanged(false)
    }

    override fun onClickTerminateSession(view: View) {
        if (this.menuDialog != null) {
            this.menuDialog!!.cancel();
        }

        this.confirmDisconnect();
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration);
        this.showMenu();
    }

    override fun onDesktopGrabberSet(grabber: DesktopGrabber) {
    }

    /**
     * Yes closes the local session through the service and finishes the activity, unless no
     * service is bound, in which case it returns without doing either.
     */
    fun confirmDisconnect() {
        val builder = AlertDialog.Builder(this);
        builder.setTitle(R.string.session_disconnect_title);
        builder.setMessage(R.string.session_disconnect_message);
        builder.setPositiveButton(android.R.string.yes) { dialog, which ->
            if (this@RemoteSessionActivity.serviceBinder == null) {
                return@setPositiveButton;
            }

            dialog.cancel();
            val binder = this@RemoteSessionActivity.serviceBinder;
            var sessionService: SessionService? = null;
            if (binder != null) {
                sessionService = binder.service;
            }

            sessionService?.requestLocalClose()

            this@RemoteSessionActivity.finish();
        }

        builder.setNegativeButton(android.R.string.cancel, null as DialogInterface.OnClickListener?);
        builder.show();
    }

    /**
     * A bitmap is allocated on the first frame and whenever the size changes. For example, a
     * 1280x720 frame followed by a 1920x1080 frame queues the old bitmap to be cleared and
     * recycled, then creates and attaches a 1920x1080 ARGB_8888 bitmap. copyPixelsFromBuffer
     * throws if the buffer holds fewer than width*height*4 bytes.
     */
    override fun onDesktopRendererSamplesNotification(timestamp: Long, buffer: ByteBuffer?, width: Int, height: Int) {
        val clearMode = 0;
        var needsNewBitmap = frameBitmap == null;

        if (needsNewBitmap == false) {
            needsNewBitmap = frameBitmap!!.width != width || frameBitmap!!.height != height
        }
        if (needsNewBitmap) {
            if (this.frameBitmap != null) {
                // The old bitmap is handed to the UI thread to be detached and recycled there,
                // while frameBitmap already points to the replacement.
                this.runOnUiThread(BitmapUpdateRunnable(clearMode, this, this.frameBitmap!!));
            }

            this.frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.runOnUiThread(BitmapUpdateRunnable(1, this, this.frameBitmap!!));
        }

        // Pixels are written into the bitmap the view already holds, so only an invalidate is
        // needed to redraw it.
        this.frameBitmap!!.copyPixelsFromBuffer(buffer!!);
        this.runOnUiThread(object : Runnable {
            override fun run() {
                desktopRendererUi.invalidate();
            }
        });
    }

    /**
     * The new input is applied on the UI thread, because setInput resets the keyboard handler.
     */
    override fun onDesktopSharingInputSet(input: DesktopInput?) {
        this.runOnUiThread(object : Runnable {
            override fun run() {
                setInput(input);
            }
        });
    }

    /**
     * A null renderer is ignored. Otherwise this activity becomes the renderer's listener and a
     * render is requested so the view gets a frame.
     */
    override fun onDesktopSharingRendererSet(renderer: DesktopRenderer?) {
        this.runOnUiThread {
            if (renderer != null) {
                renderer.listener.setListener(this);
                renderer.rerender();
            }
        }
    }

    /**
     * Calls showMenu each time the activity returns to the foreground, which also resets the
     * keyboard state.
     */
    override fun onResume() {
        super.onResume();
        this.showMenu();
    }
}
