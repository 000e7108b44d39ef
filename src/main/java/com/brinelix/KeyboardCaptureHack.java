/*
 * An invisible view (onDraw draws nothing) that takes soft keyboard input. It asks the IME not to
 * switch to the full-screen extract editor, and it acts on Back before the IME sees it, closing
 * the special keyboard or the regular one.
 */
package com.brinelix;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import app.remote.input.KeyboardSpecialHandler;

public class KeyboardCaptureHack extends View
{
    public KeyboardCaptureHack(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        // Keeps the keyboard from taking over the screen with its extract editor, typically in
        // landscape.
        outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        Log.i("AcmeKeyboardHack", "onKeyPreIme:" + event);
        // Only the release of Back acts, so one press is handled once. The callback must be a
        // KeyboardSpecialHandler.BackKeyHandler, or the cast throws; SpecialKeyHandler installs one.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && callback != null)
        {
            // Back closes the special keyboard first, otherwise the regular keyboard
            KeyboardSpecialHandler.BackKeyHandler backHandler = (KeyboardSpecialHandler.BackKeyHandler) callback;
            if (backHandler.handler.isMinorVisible())
                backHandler.handler.hideMinorKeyboard();
            else
            {
                backHandler.handler.hideKeyboard();
                backHandler.handler.captureView.clearFocus();
                backHandler.listener.onVisibilityChanged(true);
            }
        }

        // Every event still goes to View's default handling, so Back is not consumed here.
        return super.onKeyPreIme(keyCode, event);
    }

    public void setCallback(KeyPreImeCallback callback)
    {
        this.callback = callback;
    }

    /**
     * No methods: callers set a concrete type, and onKeyPreIme casts to it.
     */
    public interface KeyPreImeCallback
    {
    }

    public KeyPreImeCallback callback;

    public KeyPreImeCallback getCallback()
    {
        return callback;
    }
}
