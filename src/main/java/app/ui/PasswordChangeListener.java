package app.ui;

import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.Preference;

import app.session.ui2.PasswordCodec;
import com.brinelix.activities.SettingsActivity;

/**
 * The listener on change of the password.
 * It stores the new password encoded and marks it as encoded.
 */
public class PasswordChangeListener implements Preference.OnPreferenceChangeListener {

    public final SettingsActivity activity;

    public PasswordChangeListener(SettingsActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Values that are not strings are rejected.
        if (!(newValue instanceof String)) {
            return false;
        }
        String value = (String) newValue;
        SettingsActivity sa = activity;
        if (!(sa.savedPassword.equals(value))) {
            // The encoded password and its flag are written together, so readers know the stored
            // value must be decoded.
            String encoded = PasswordCodec.encode(value);
            SharedPreferences.Editor editor = sa.prefs.edit();
            editor.putString("password", encoded);
            editor.putBoolean("is_password_encoded", true);
            editor.commit();
            sa.savedPassword = encoded;
            ((EditTextPreference) preference).setText(encoded);
        }
        // Returning false stops the preference from saving the plain value itself; only the
        // encoded copy written above is stored, and the preference shows that copy.
        return false;
    }
}
