/*
 * Preference listener that accepts every change, so the new value is always stored; it acts only
 * when the new value is a Boolean, and calls into Crashlytics when that value is true.
 */
package app.ui;

import android.preference.Preference;

import com.brinelix.activities.SettingsActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashReportPreferenceListener implements Preference.OnPreferenceChangeListener {

    public CrashReportPreferenceListener(SettingsActivity aActivity) {
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (newValue instanceof Boolean) {
            boolean sendReport = (boolean) newValue;
            if (sendReport) {
                FirebaseCrashlytics.getInstance().deleteUnsentReports();
            }
        }
        return true;
    }
}
