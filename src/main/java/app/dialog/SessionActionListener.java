package app.dialog;

import android.view.View;

/**
 * View clicks for session controls, plus the picked quality or key combination.
 */
public interface SessionActionListener {
    void onClickKeyboard(View view);
    void onClickMore(View view);
    void onClickRestart(View view);
    void onClickToggleZoom(View view);
    void onClickTerminateSession(View view);
    void onKeyComboSelected(int action);
    void onQualitySelected(int quality);
}
