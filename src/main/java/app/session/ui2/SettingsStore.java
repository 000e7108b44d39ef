/*
 * Wraps the context's default SharedPreferences in a public field, from which ManagedConfigApplier
 * reads current values.
 */
package app.session.ui2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsStore {

    public SharedPreferences preferences;

    public SettingsStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

}
