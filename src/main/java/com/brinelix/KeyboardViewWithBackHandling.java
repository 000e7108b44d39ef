/*
 * KeyboardView that logs a Back key arriving before the IME while a callback is set. It calls
 * nothing on the callback and passes every event on.
 */
package com.brinelix;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

public class KeyboardViewWithBackHandling extends KeyboardView
{
    public KeyboardViewWithBackHandling(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // The action isn't checked, so both press and release log.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && callback != null)
            Log.i("AcmeKeyboardSpecialHdlr", "KeyboardViewWithBackHandling.Callback() onKeyboardHidden");

        return super.onKeyPreIme(keyCode, event);
    }

    public interface KeyboardHiddenCallback
    {
    }

    public KeyboardHiddenCallback callback;

    public KeyboardHiddenCallback getCallback()
    {
        return callback;
    }

    public void setCallback(KeyboardHiddenCallback callback)
    {
        this.callback = callback;
    }
}
