/*
 * Inflates the speech volume preference screen. Values changed there are saved by
 * PreferenceFragmentCompat under their keys in the default SharedPreferences.
 */
package com.eldetec.findnow.numberfinderapp.prefs;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.eldetec.findnow.numberfinderapp.R;

/**
 * The speech volume (res/xml/volume_settings).
 */
public class VolumeSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.volume_settings, rootKey);
    }
}
