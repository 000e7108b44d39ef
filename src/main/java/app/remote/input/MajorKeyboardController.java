package app.remote.input;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.Log;

import com.openscape.oswebcollab.R;

/**
 * MajorKeyboardController manages the primary on-screen keyboard interactions for a remote control application.
 * It listens to key events from the KeyboardView and forwards them to the special key handler.
 */
@SuppressWarnings("SuspiciousNameCombination")
public class MajorKeyboardController implements KeyboardView.OnKeyboardActionListener {

    public KeyboardView keyboardView;
    public MajorKeyboardListener listener;

    /**
     * Constructor for the keyboard controller. Initializes the keyboard view and sets up key event listeners.
     *
     * @param context       The context in which the keyboard views and listeners are set up.
     * @param keyboardView  The keyboard view to be configured.
     */
    public MajorKeyboardController(final Context context, final KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
        // Key codes from keyboard_special_major are passed unchanged to sendSpecialKey.
        final Keyboard keyboard = new Keyboard(context, R.xml.keyboard_special_major);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(this);
    }

    /**
     * Handles key press events from the keyboard view. Forwards the key to the handler as a down and then an up event.
     *
     * @param primaryCode The identified primary value of the key pressed.
     * @param keyCodes    Possibly associated codes to the key pressed.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        Log.i("FvwKeyboardSpecialMajor", "onKey, primaryCode:" + primaryCode);
        // The listener is set by the SpecialKeyHandler constructor. Keys pressed before that are
        // dropped.
        if (listener == null) {
            return;
        }
        ((SpecialKeyHandler) listener).sendSpecialKey(primaryCode, true);
        ((SpecialKeyHandler) listener).sendSpecialKey(primaryCode, false);
    }

    /**
     * Called when a key is pressed. Only logs the event.
     *
     * @param primaryCode The identified primary value of the key pressed.
     */
    @Override
    public void onPress(int primaryCode) {
        Log.d("FvwKeyboardSpecialMajor", "onPress");
    }

    /**
     * Called when a key is released. Only logs the event.
     *
     * @param primaryCode The identified primary value of the key released, if any.
     */
    @Override
    public void onRelease(int primaryCode) {
        Log.d("FvwKeyboardSpecialMajor", "onRelease");
    }

    /**
     * Text entries in the layout are only logged and never sent to the desktop.
     */
    @Override
    public void onText(CharSequence text) {
        Log.d("FvwKeyboardSpecialMajor", "onText");
    }


    /**
     * Swipes on this keyboard are only logged and have no effect.
     */
    @Override
    public void swipeDown() {
        Log.d("FvwKeyboardSpecialMajor", "swipeDown");
    }

    @Override
    public void swipeLeft() {
        Log.d("FvwKeyboardSpecialMajor", "swipeLeft");
    }

    @Override
    public void swipeRight() {
        Log.d("FvwKeyboardSpecialMajor", "swipeRight");
    }

    @Override
    public void swipeUp() {
        Log.d("FvwKeyboardSpecialMajor", "swipeUp");
    }

    /**
     * Marker only. onKey casts the listener to SpecialKeyHandler, so any other implementation
     * fails with a ClassCastException.
     */
    public interface MajorKeyboardListener { /* no methods */ }
}
