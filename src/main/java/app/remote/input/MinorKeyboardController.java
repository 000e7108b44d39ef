package app.remote.input;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.KeyEvent;
import android.view.View;

import com.brinelix.KeyboardViewWithBackHandling;
import com.openscape.oswebcollab.R;

import java.util.List;

/**
 * MinorKeyboardController manages additional functionalities and interactions for the special keyboard overlay.
 * It handles more advanced key events like sticky keys (e.g., Ctrl, Alt) and other modifiers,
 * and communicates these events back to the central keyboard handler.
 */
@SuppressWarnings("SuspiciousNameCombination")
public class MinorKeyboardController implements KeyboardView.OnKeyboardActionListener {

    public final KeyboardViewWithBackHandling keyboardView;
    public MinorKeyboardListener listener;

    /**
     * Constructor to initialize the MinorKeyboardController with context and keyboard view.
     *
     * @param context      Application context used for accessing resources.
     * @param keyboardView The view container for the minor keyboard interface.
     */
    public MinorKeyboardController(Context context, KeyboardViewWithBackHandling keyboardView) {
        this.keyboardView = keyboardView;
        // In this layout, codes 0 and 1 are reserved by onKey for switching to the major keyboard
        // and for closing. Every other code is forwarded as a key.
        Keyboard keyboard = new Keyboard(context, R.xml.keyboard_special_minor);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(this);
    }

    /**
     * Handles key press events from the keyboard view. Specifically deals with advanced keys
     * and sticky functions, and sends appropriate commands through the handler.
     *
     * @param primaryCode The identified primary value of the key pressed.
     * @param keyCodes    Possibly associated codes to the key pressed.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Keys are dropped until SpecialKeyHandler registers itself.
        if (listener == null) {
            return;
        }

        final List<Keyboard.Key> keys = keyboardView.getKeyboard().getKeys();

        // There is no break after a match, so every key whose first code matches is processed.
        // Duplicate codes in the layout act more than once.
        for (int i = 0; i < keys.size(); i++) {
            final Keyboard.Key key = keys.get(i);
            if (key.codes[0] == primaryCode) {
                SpecialKeyHandler handler = (SpecialKeyHandler) listener;
                // keyOn is the key's toggled state. It sets the sticky flag and chooses between a
                // down and an up event.
                boolean keyOn = key.on;
                if (primaryCode == 0) {
                    // switch to the major keyboard
                    handler.hideMinorKeyboard();
                    handler.hideKeyboard();
                    handler.hideMinorKeyboard();
                    handler.majorKeyboard.keyboardView.setVisibility(View.VISIBLE);
                } else if (primaryCode == 1) {
                    // close the keyboards
                    handler.hideMinorKeyboard();
                    handler.hideKeyboard();
                    // Called only after both keyboards are hidden.
                    handler.callback.onVisibilityChanged(true);
                } else {
                    // Sticky modifiers are recorded so that SpecialKeyHandler.onKey sends
                    // printable keys as raw events while they are on.
                    if (primaryCode == KeyEvent.KEYCODE_CTRL_LEFT) {
                        handler.ctrlSticky = keyOn;
                    }
                    if (primaryCode == KeyEvent.KEYCODE_ALT_LEFT) {
                        handler.altSticky = keyOn;
                    }
                    if (primaryCode == KeyEvent.KEYCODE_META_LEFT) {
                        handler.metaSticky = keyOn;
                    }
                    if (handler.desktopInput != null) {
                        // The event goes through the view, so SpecialKeyHandler.onKey handles it.
                        // A sticky modifier goes down or up as toggled; any other key is pressed,
                        // then released.
                        if (!key.sticky) {
                            handler.minorKeyboard.keyboardView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, primaryCode));
                        }
                        KeyEvent event = new KeyEvent(keyOn ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, primaryCode);
                        handler.minorKeyboard.keyboardView.dispatchKeyEvent(event);
                    }
                }
            }
        }
    }

    /**
     * Called when a key is pressed. This is currently a stub.
     *
     * @param primaryCode The identified primary value of the key pressed.
     */
    @Override
    public void onPress(int primaryCode) {
    }

    /**
     * Called when a key is released. This is currently a stub.
     *
     * @param primaryCode The identified primary value of the key released, if any.
     */
    @Override
    public void onRelease(int primaryCode) {
    }

    /**
     * Called for generic text input. This is currently a stub.
     *
     * @param text The text typed.
     */
    @Override
    public void onText(CharSequence text) {
    }

    /**
     * Called when the user swipes down on the keyboard. No action is currently defined.
     */
    @Override
    public void swipeDown() {
    }

    /**
     * Called when the user swipes left on the keyboard. No action is currently defined.
     */
    @Override
    public void swipeLeft() {
    }

    /**
     * Called when the user swipes right on the keyboard. No action is currently defined.
     */
    @Override
    public void swipeRight() {
    }

    /**
     * Called when the user swipes up on the keyboard. No action is currently defined.
     */
    @Override
    public void swipeUp() {
    }

    /**
     * Marker interface for the handler that receives the keys of the minor keyboard.
     */
    public interface MinorKeyboardListener {
    }
}
