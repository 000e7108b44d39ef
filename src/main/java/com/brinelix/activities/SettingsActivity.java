/*
 * Builds a single settings screen from four XML preference resources, each placed after a titled
 * category header. It attaches listeners for the password and crash-report options and writes
 * version and build text into the last preference. If a managed license is present, the managed
 * configuration is applied and the login and server fields are locked; otherwise the
 * managed-config notice is removed. Summaries of three text fields then follow their stored values
 * through the shared summaryUpdater.
 */
package com.brinelix.activities;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.brinelix.BrinelixApplication;
import com.brinelix.fcc.Session;
import com.openscape.oswebcollab.R;

import app.text.StringHelper;
import app.session.ui2.ManagedConfigApplier;
import app.session.ui2.SettingsStore;
import app.ui.CrashReportPreferenceListener;
import app.ui.PasswordChangeListener;

import java.util.Date;
import java.util.List;

/**
 * A {@link PreferenceActivity} that presents a set of application settings.
 */
public class SettingsActivity extends PreferenceActivity {

	/**
	 * Returns true, so every change is saved. The value must be non-null because toString is
	 * called on it.
	 */
	public static Preference.OnPreferenceChangeListener summaryUpdater = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			String strValue = value.toString();
			CharSequence summary = strValue;
			if (preference instanceof ListPreference) {
				// For list preferences, look up the correct display value in
				// the preference's 'entries' list.
				ListPreference listPreference = (ListPreference) preference;
				int index = listPreference.findIndexOfValue(strValue);

				// Set the summary to reflect the new value.
				summary = (index >= 0) ? listPreference.getEntries()[index]
						: null;
			}

			preference.setSummary(summary);
			return true;
		}
	};
	public SharedPreferences prefs;
	public String savedPassword = "";

	@SuppressWarnings("deprecation")
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		PreferenceCategory category = new PreferenceCategory(this);
		category.setTitle(this.getText(R.string.pref_license_information));
		// A fresh empty screen is set first. The items of each addPreferencesFromResource call are
		// added after the category header just added.
		setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
		this.getPreferenceScreen().addPreference(category);
		addPreferencesFromResource(R.xml.pref_login);

		category = new PreferenceCategory(this);
		category.setTitle(this.getText(R.string.pref_communication));
		this.getPreferenceScreen().addPreference(category);
		addPreferencesFromResource(R.xml.pref_communication);

		category = new PreferenceCategory(this);
		category.setTitle(this.getText(R.string.pref_telephone));
		this.getPreferenceScreen().addPreference(category);
		addPreferencesFromResource(R.xml.pref_telephone);

		category = new PreferenceCategory(this);
		category.setTitle(this.getText(R.string.pref_miscellaneous));
		this.getPreferenceScreen().addPreference(category);
		addPreferencesFromResource(R.xml.pref_miscellaneous);

		// Holds the stored password as it was when the screen opened, read before the change
		// listener is attached.
		savedPassword = prefs.getString("password", "");

		((EditTextPreference) findPreference("password")).setOnPreferenceChangeListener(
				new PasswordChangeListener(this));

		((CheckBoxPreference) findPreference("send_crashlytics")).setOnPreferenceChangeListener(
				new CrashReportPreferenceListener(this));

		// Takes the screen's last preference, so the version entry must stay last in
		// pref_miscellaneous.
		Preference version = getPreferenceScreen().getPreference(getPreferenceScreen().getPreferenceCount()-1);
		try{
			java.text.DateFormat formatter = DateFormat.getMediumDateFormat(this);
			
			Date compileTime = new Date(1614699244426L);
			String buildTime = formatter.format(compileTime);
			
			version.setSummary(getText(R.string.pref_version)+" 2.4.0 ("+Session.getSourceRevision()+") "+getText(R.string.pref_build)+" "+buildTime);
		}catch (Exception ex){
			Log.w("BrinelixSettingsAct", StringHelper.newStringBuilder("could not get compile time, ex:").append(ex.getMessage()).toString());
		}
		
		ManagedConfigApplier mdm = new ManagedConfigApplier(this);
		Bundle restrictions = mdm.getRestrictions();
		
		if (mdm.hasManagedLicense(restrictions)) {
			BrinelixApplication app = (BrinelixApplication) getApplication();
			// The settings store is created lazily, so the managed configuration always has a
			// target.
			if (app.appComponent == null) app.appComponent = new SettingsStore(app.getApplicationContext());
			mdm.applyManagedConfig(restrictions, app.appComponent);
			
			// This local array shadows the prefs field within this block. Each key must exist in
			// the inflated XML, because findPreference returns null otherwise.
			Preference[] prefs = {
					findPreference("license_number"), // license number
					findPreference("username"), // email address
					findPreference("password"), // password
					findPreference("use_alternative_server"), // server checkbox
					findPreference("alternative_server") // server
			};
			
			for (Preference p : prefs) {
				// Disabled and not selectable, so managed values cannot be edited here.
				p.setEnabled(false);
				p.setSelectable(false);
			}
		} else {
			Preference mdmInfo = findPreference("mdm_configured");
			this.getPreferenceScreen().removePreference(mdmInfo);
		}

		// The password preference is not bound here, because a second change listener would
		// replace its PasswordChangeListener.
		bindSummaryUpdater(findPreference("license_number")); // license number
		bindSummaryUpdater(findPreference("username")); // email address
		bindSummaryUpdater(findPreference("alternative_server")); // server
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onIsMultiPane() {
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
		}
		// Returns single pane whatever the screen size.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@TargetApi(11)
	@Override
	public void onBuildHeaders(List<Header> target) {
	}

	/**
	 * Binds a preference's summary to its value. More specifically, when the
	 * preference's value is changed, its summary (line of text below the
	 * preference title) is updated to reflect the value. The summary is also
	 * immediately updated upon calling this method. The exact display format is
	 * dependent on the type of preference.
	 * 
	 * @see #summaryUpdater
	 */
	public static void bindSummaryUpdater(Preference preference) {
		// The stored value is read as a string with an empty default, so only text or list
		// preferences fit this binding.
		preference.setOnPreferenceChangeListener(summaryUpdater);

		// Trigger the listener immediately with the preference's
		// current value.
		summaryUpdater.onPreferenceChange(
				preference,
				PreferenceManager.getDefaultSharedPreferences(
						preference.getContext()).getString(preference.getKey(),
						""));
	}
}
