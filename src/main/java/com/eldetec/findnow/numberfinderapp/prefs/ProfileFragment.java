/*
 * Inflates the caller-window preference screen from XML. PreferenceFragmentCompat saves each
 * changed value under its key in the default SharedPreferences.
 */
package com.eldetec.findnow.numberfinderapp.prefs;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.eldetec.findnow.numberfinderapp.R;

/**
 * Settings of the caller window shown during calls (res/xml/profile_settings).
 */
public class ProfileFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.profile_settings, rootKey);
    }
}
