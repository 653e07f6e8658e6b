package com.eldetec.findnow.numberfinderapp.prefs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.views.CallLogTtsSettingsTest;

/**
 * Voice settings (res/xml/voice_settings); its test entry has the host activity open the speech
 * test screen.
 */
public class VoiceSettingsFragment extends PreferenceFragmentCompat {

    private final Activity activity;

    /**
     * The fragment manager builds the screen again with this one; the entry then uses the host it
     * is attached to.
     */
    public VoiceSettingsFragment() {
        this(null);
    }

    public VoiceSettingsFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.voice_settings, rootKey);
        findPreference("speech_test").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                getActivity().startActivity(new Intent(getActivity(), CallLogTtsSettingsTest.class));
                return true;
            }
        });
    }
}
