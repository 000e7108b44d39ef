/*
 * Copies a managed configuration into the app's default SharedPreferences. The configuration holds
 * a license, password, username and server-list URL, and it is applied only when a non-empty
 * license is present. getRestrictions returns null below API 21, and hasManagedLicense treats null
 * as no license, so applyManagedConfig then writes nothing. Only values that differ from the
 * stored settings are put. The password is stored encoded and flagged as encoded.
 */
package app.session.ui2;

import android.content.Context;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class ManagedConfigApplier {
    public ManagedConfigApplier(Context context) {
        this.context = context;
    }

    public Context context;


    public void applyManagedConfig(Bundle restrictions, SettingsStore settings) {
        if (hasManagedLicense(restrictions)) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = pref.edit();

            String mdmLicense = restrictions.getString("mdm_license", "");
            // The password is encoded before the comparison below, so it is checked against the
            // stored encoded form.
            String mdmPassword = PasswordCodec.encode(restrictions.getString("mdm_password", ""));
            String mdmUsername = restrictions.getString("mdm_username", "");
            String mdmServerListUrl = restrictions.getString("mdm_server_list_url", "");
            // A non-empty URL turns the alternative server on. An empty URL turns it off and also
            // sets alternative_server to the empty string.
            boolean mdmUseAlternativeServer = !mdmServerListUrl.isEmpty();

            String settingsLicenseNumber = settings.preferences.getString("license_number", "");
            String settingsPassword = settings.preferences.getString("password", "");
            String settingsUsername = settings.preferences.getString("username", "");
            boolean settingsUseAlternativeServer = settings.preferences.getBoolean("use_alternative_server", false);
            String settingsAlternativeServer = settings.preferences.getString("alternative_server", "");

            if (!settingsLicenseNumber.equals(mdmLicense)) {
                editor.putString("license_number", mdmLicense);
            }
            if (!settingsPassword.equals(mdmPassword)) {
                editor.putString("password", mdmPassword);
                editor.putBoolean("is_password_encoded", true);
            }
            if (!settingsUsername.equals(mdmUsername)) {
                editor.putString("username", mdmUsername);
            }
            if (settingsUseAlternativeServer != mdmUseAlternativeServer) {
                editor.putBoolean("use_alternative_server", mdmUseAlternativeServer);
            }
            if (!settingsAlternativeServer.equals(mdmServerListUrl)) {
                editor.putString("alternative_server", mdmServerListUrl);
            }
            // commit writes synchronously, so the new values are stored before this method
            // returns.
            editor.commit();
        }
    }

    public Boolean hasManagedLicense(Bundle restrictions) {
        if (restrictions == null) {
            return false;
        }
        // Returns a boxed Boolean, which applyManagedConfig unboxes in its if.
        return !restrictions.getString("mdm_license", "").isEmpty();
    }

    public Bundle getRestrictions() {
        // RestrictionsManager exists only from API 21.
        if (Build.VERSION.SDK_INT < 21) {
            return null;
        }
        RestrictionsManager restrictionsManager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        return restrictionsManager.getApplicationRestrictions();
    }

}
