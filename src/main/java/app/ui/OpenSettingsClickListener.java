/*
 * Click listener for a view on the welcome screen that opens the settings screen. The clicked view
 * is ignored, and each click starts the settings activity.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.brinelix.activities.SettingsActivity;
import com.brinelix.activities.WelcomeActivity;

public class OpenSettingsClickListener implements View.OnClickListener {

    public final WelcomeActivity activity;

    public OpenSettingsClickListener(final WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View aView) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }
}
