package app.remote.input;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brinelix.KeyboardCaptureHack;
import com.brinelix.KeyboardViewWithBackHandling;
import com.brinelix.fcc.DesktopInput;

import app.util.AppUtils;

/**
 * SpecialKeyHandler class manages the visibility and input control for a pair of keyboards: a "major" keyboard and a "minor" keyboard.
 * It handles both on-screen keyboards and physical device key events.
 * <p>
 * The class listens for key events generated on the minor keyboard or captured through the device's physical keyboard.
 * It translates key events into a format that might be understood or used by the remote desktop's input system.
 * Additionally, it manages the state of certain keys (CTRL, ALT, META) and their toggled state.
 * </p>
 */
@SuppressWarnings("SuspiciousNameCombination")
public class SpecialKeyHandler implements MajorKeyboardController.MajorKeyboardListener,
    MinorKeyboardController.MinorKeyboardListener, View.OnFocusChangeListener, View.OnKeyListener, View.OnClickListener {

    public final MinorKeyboardController minorKeyboard;
    public final MajorKeyboardController majorKeyboard;
    public final KeyboardCaptureHack captureView;
    public final Context context;
    public final VisibilityListener callback;
    /**
     * Null until assigned. Every send path returns early while it is null.
     */
    public DesktopInput desktopInput;
    /**
     * Sticky flags mirror keys toggled on the minor keyboard. Held flags track physical CTRL and
     * ALT seen in onKey. While any sticky flag is set, printable keys go out as raw key events
     * instead of text.
     */
    public boolean altSticky = false, ctrlSticky = false, metaSticky = false, altHeld = false, ctrlHeld = false;

    /**
     * Constructor that initializes the keyboard handler with necessary components and sets up key event listeners.
     *
     * @param context       The context in which the handler operates, used for system services like InputMethodManager.
     * @param minorKeyboard Controller for the minor keyboard, handling specific non-standard keys or gestures.
     * @param majorKeyboard Controller for the major keyboard, handling standard text input and control functions.
     * @param captured      A view that captures key events when the on-screen keyboard is displayed.
     * @param callback      A callback interface to handle keyboard visibility changes and other interactions.
     */
    public SpecialKeyHandler(final Context context, final MinorKeyboardController minorKeyboard,
                             final MajorKeyboardController majorKeyboard, final View captured, final VisibilityListener callback) {
        super();
        this.context = context;
        this.captureView = (KeyboardCaptureHack) captured;
        this.minorKeyboard = minorKeyboard;
        this.majorKeyboard = majorKeyboard;
        this.callback = callback;

        // Both controllers cast their listener to SpecialKeyHandler, so this object must be the
        // one registered.
        this.minorKeyboard.listener = this;
        this.minorKeyboard.keyboardView.setCallback(new KeyboardViewWithBackHandling.KeyboardHiddenCallback() {
        });
        // Key events dispatched into the minor keyboard view reach onKey here. This is how keys
        // from both on-screen keyboards reach desktopInput.
        this.minorKeyboard.keyboardView.setOnKeyListener(this);

        // Back on the capture view closes the minor keyboard first, then the system keyboard.
        this.captureView.setCallback(new KeyboardSpecialHandler.BackKeyHandler(this, callback));
        this.majorKeyboard.listener = this;
    }

    /**
     * Hide both the on-screen keyboard and the captured keyboard view.
     */
    public void hideKeyboard() {
        AppUtils.hideKeyboard(context, minorKeyboard.keyboardView);
        captureView.setVisibility(View.GONE);
        // Detached so the hidden capture view stops forwarding keys. showKeyboard attaches it
        // again.
        captureView.setOnKeyListener(null);
    }

    /**
     * Called after desktopInput changed: like the desktop fragment's handleInput, closes the
     * system keyboard so it is not left open for the replaced input.
     */
    public void reset() {
        hideKeyboard();
    }

    /**
     * Hide the major keyboard interface.
     */
    public void hideMajorKeyboard() {
        majorKeyboard.keyboardView.setVisibility(View.GONE);
    }

    /**
     * Hide the minor keyboard interface.
     */
    public void hideMinorKeyboard() {
        minorKeyboard.keyboardView.setVisibility(View.GONE);
    }

    /**
     * Check if the major keyboard is currently visible.
     */
    public boolean isMajorVisible() {
        return majorKeyboard.keyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Check if the minor keyboard is currently visible.
     */
    public boolean isMinorVisible() {
        return minorKeyboard.keyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Sends a down or up event for a key of the major keyboard through the minor keyboard view.
     */
    public void sendSpecialKey(int keyCode, boolean down) {
        Log.i("FvwKeyboardSpecialHdlr", "onSpecialKeyMajor");
        if (desktopInput == null)
            return;
        // Synthetic event with no meta state. It goes through the minor keyboard view, so onKey
        // handles it like a device key.
        KeyEvent event = new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode);
        minorKeyboard.keyboardView.dispatchKeyEvent(event);
    }

    /**
     * Show the keyboard interface, hiding the major keyboard first and focusing on the captured view.
     */
    public void showKeyboard() {
        // Only one of the two on-screen keyboards is shown at a time.
        hideMajorKeyboard();
        minorKeyboard.keyboardView.setVisibility(View.VISIBLE);

        captureView.setVisibility(View.VISIBLE);
        captureView.setOnKeyListener(this);
        // The soft input is requested only if the capture view actually got focus, because it
        // needs focus to receive keys.
        if (captureView.requestFocus()) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(captureView, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    /**
     * Callback for click events on views managed by this handler. Does nothing.
     */
    @Override
    public void onClick(final View view) {
    }

    /**
     * Handle focus changes on views managed by this handler.
     */
    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        // Losing focus hides the view. Gaining focus changes nothing.
        if (hasFocus)
            return;
        view.setVisibility(View.GONE);
    }

    /**
     * Handle key events from the keyboard, translating them into a form the remote desktop may understand.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.i("FvwKeyboardSpecialHdlr", "onKey, event: " + event);
        // Returns true even without a target, so the event is consumed rather than handled
        // elsewhere.
        if (this.desktopInput == null)
            return true;

        // this can be 0 for special keys that cannot be represented in a single char
        boolean isText = event.getUnicodeChar() != 0 || event.getCharacters() != null;
        // if for instance the user wants to send ctrl+c then anything with ctrl will be KeyCode and not a stream of characters ...
        isText = isText && !ctrlSticky && !metaSticky && !altSticky;
        // newline is sent as a key code, not as text
        isText = isText && event.getUnicodeChar() != '\n';

        // if CTRL is held on the device keyboard, emit a CTRL down first and release it afterwards
        boolean release_ctrl = false;
        // 113 and 114 are the left and right CTRL key codes. Their own events only update ctrlHeld
        // and then go out as raw events.
        if (event.getKeyCode() == KeyEvent.KEYCODE_CTRL_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_CTRL_RIGHT) {
            ctrlHeld = event.getAction() == KeyEvent.ACTION_DOWN;
        } else {
            // A CTRL-modified key arrived without a tracked CTRL press. A synthetic CTRL down is
            // sent first through recursion, which sets ctrlHeld, and it is released after the key.
            if (!ctrlHeld && event.isCtrlPressed()) {
                KeyEvent ctrl = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT);
                onKey(null, KeyEvent.KEYCODE_CTRL_LEFT, ctrl);
                release_ctrl = true;
            }
        }

        boolean release_alt = false;
        // 57 and 58 are the left and right ALT key codes, handled the same way as CTRL.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ALT_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_ALT_RIGHT) {
            altHeld = event.getAction() == KeyEvent.ACTION_DOWN;
        } else {
            if (!altHeld && event.isAltPressed()) {
                KeyEvent alt = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ALT_LEFT);
                onKey(null, KeyEvent.KEYCODE_ALT_LEFT, alt);
                release_alt = true;
            }
        }

        // ACTION_MULTIPLE carries a string of characters. Each character is sent as text, whatever
        // the sticky modifiers are. For a known key it carries no characters but the number of
        // times the key is pressed, and each press goes through here as its own down and up.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            String s = event.getCharacters();
            for (int i = 0; s == null && i < event.getRepeatCount(); i++) {
                onKey(v, keyCode, KeyEvent.changeAction(event, KeyEvent.ACTION_DOWN));
                onKey(v, keyCode, KeyEvent.changeAction(event, KeyEvent.ACTION_UP));
            }
            for (int i = 0; s != null && i < s.length(); i++) {
                char c = s.charAt(i);
                desktopInput.sendKey(c);
            }
        } else if (isText) {
            // Text is sent once, on key up. The down event is consumed without sending anything.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                desktopInput.sendKey(event.getUnicodeChar());
            }
        } else {
            // Everything else, including modified keys and newline, is sent raw with its own
            // action, so both down and up are forwarded.
            desktopInput.sendRaw(event.getUnicodeChar(), event.getKeyCode(), event.getMetaState(), event.getAction(), event.getScanCode());
        }
        // Synthetic modifiers are released only after the key itself was sent, whichever way it
        // went.
        if (release_ctrl) {
            KeyEvent ctrl = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_LEFT);
            onKey(null, KeyEvent.KEYCODE_CTRL_LEFT, ctrl);
        }
        if (release_alt) {
            KeyEvent alt = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ALT_LEFT);
            onKey(null, KeyEvent.KEYCODE_ALT_LEFT, alt);
        }
        return true;
    }
}
