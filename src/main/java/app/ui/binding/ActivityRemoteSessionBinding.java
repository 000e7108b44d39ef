/*
 * Abstract half of the remote-session binding: it holds the views other code reaches directly,
 * while the concrete class wires the menu buttons from the activity set through setActivity.
 */
package app.ui.binding;

import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.brinelix.KeyboardCaptureHack;
import com.brinelix.KeyboardViewWithBackHandling;
import com.brinelix.activities.RemoteSessionActivity;

import uk.co.senab.photoview.PhotoView;

/**
 * Layout binding for activity_remote_session: the desktop renderer, the menu bar with the zoom
 * button, the two special keyboards and the view that captures the soft keyboard. Its variable is
 * the activity, whose click handlers the menu bar calls.
 */
public abstract class ActivityRemoteSessionBinding extends ViewDataBinding {

    /**
     * A PhotoView, so zoom and pan come from that library view.
     */
    public final PhotoView remoteDesktopRenderer;
    public final View rlMenu;
    public final ImageView zoomButton;
    /**
     * Typed as KeyboardViewWithBackHandling, unlike keyboardMajor, which is a plain KeyboardView.
     */
    public final KeyboardViewWithBackHandling keyboardMinor;
    public final KeyboardView keyboardMajor;
    public final KeyboardCaptureHack keyboardHack;

    /**
     * Set it through setActivity so that a rebind is flagged.
     */
    public RemoteSessionActivity mActivity;

    /**
     * Each view arrives already cast from the layout's tags and stays fixed; _localFieldCount goes
     * straight to ViewDataBinding.
     */
    public ActivityRemoteSessionBinding(Object _bindingComponent, View _root, int _localFieldCount,
        PhotoView remoteDesktopRenderer, View rlMenu, ImageView zoomButton,
        KeyboardViewWithBackHandling keyboardMinor, KeyboardView keyboardMajor,
        KeyboardCaptureHack keyboardHack) {
        super(_bindingComponent, _root, _localFieldCount);
        this.remoteDesktopRenderer = remoteDesktopRenderer;
        this.rlMenu = rlMenu;
        this.zoomButton = zoomButton;
        this.keyboardMinor = keyboardMinor;
        this.keyboardMajor = keyboardMajor;
        this.keyboardHack = keyboardHack;
    }

    /**
     * Implementations must flag and schedule a rebind, since assigning mActivity alone changes
     * nothing on screen.
     */
    public abstract void setActivity(RemoteSessionActivity activity);
}
