package app.ui;

import android.app.Activity;
import android.os.Bundle;

import app.session.ui2.SettingsStore;
import com.brinelix.BrinelixApplication;

/**
 * Base activity giving access to the application wide SettingsStore.
 */
public abstract class BaseBrinelixActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the application wide SettingsStore, creating it on first use.
     */
    public SettingsStore getAppServices() {
        // The store is created lazily and kept on the application, so every activity gets the same
        // instance. The application context lets it outlive this activity.
        BrinelixApplication app = (BrinelixApplication) getApplication();
        if (app.appComponent == null) {
            app.appComponent = new SettingsStore(app.getApplicationContext());
        }
        return app.appComponent;
    }

}
