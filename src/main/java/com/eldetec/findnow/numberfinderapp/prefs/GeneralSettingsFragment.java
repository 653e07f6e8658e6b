package com.eldetec.findnow.numberfinderapp.prefs;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.eldetec.findnow.numberfinderapp.R;

/**
 * General settings (res/xml/general_settings), kept in the default SharedPreferences where the
 * call services and the call log read them.
 */
public class GeneralSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.general_settings, rootKey);
    }
}
