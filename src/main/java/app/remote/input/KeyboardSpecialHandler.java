/*
 * The outer class carries no state; its nested callback pairs one SpecialKeyHandler with the
 * VisibilityListener to be told, both fixed at construction.
 */
package app.remote.input;

import com.brinelix.KeyboardCaptureHack;

/**
 * Holds the Back handling that KeyboardCaptureHack runs for the keyboards of a SpecialKeyHandler.
 */
public class KeyboardSpecialHandler {

    /**
     * The callback SpecialKeyHandler installs on its capture view. On Back, KeyboardCaptureHack
     * closes the handler's special keyboard first, otherwise the system keyboard, and then tells
     * the listener that the keyboards are closed.
     */
    public static class BackKeyHandler implements KeyboardCaptureHack.KeyPreImeCallback {

        public final SpecialKeyHandler handler;
        /**
         * Fixed for the callback's life, so a different listener needs a new BackKeyHandler.
         */
        public final VisibilityListener listener;

        public BackKeyHandler(SpecialKeyHandler handler, VisibilityListener listener) {
            this.handler = handler;
            this.listener = listener;
        }
    }
}
