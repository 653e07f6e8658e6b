/*
 * Hosts the top-level settings list in one fragment container, after applying the app's preference
 * theme.
 */
package com.eldetec.findnow.numberfinderapp.prefs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;

/**
 * The settings screen: a list of the settings screens (res/xml/settings_main), each entry opening
 * its screen through the intent it holds.
 */
public class Settings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views use it.
        setTheme(AppConstants.preferenceTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_main_frame);
        // On recreation the fragment manager restores the fragment itself, so adding another here
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new SettingsFragment()).commit();
        }
    }

    /**
     * Public and static so the fragment manager can rebuild it through its no-argument
     * constructor.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings_main, rootKey);
        }
    }
}
