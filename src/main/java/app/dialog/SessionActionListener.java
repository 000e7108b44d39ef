package app.dialog;

import android.view.View;

/**
 * View clicks for session controls, plus closing or switching a session by index.
 */
public interface SessionActionListener {
    void onClickKeyboard(View view);
    void onClickMore(View view);
    void onClickRestart(View view);
    void onClickToggleZoom(View view);
    void onClickTerminateSession(View view);
    void onSessionClose(int index);
    void onSessionSwitch(int index);
}
