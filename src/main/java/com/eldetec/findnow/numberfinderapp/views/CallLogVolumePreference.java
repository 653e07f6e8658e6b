/*
 * Screen that only shows the volume settings fragment, with no toolbar setup and no menu handling
 * of its own, so back uses the default activity behaviour.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.prefs.VolumeSettingsFragment;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;

/**
 * Hosts VolumeSettingsFragment in fragment_container under the tag "volume_fragment".
 * AppConstants.preferenceTheme is set before super.onCreate so the layout uses it.
 */
public class CallLogVolumePreference extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setTheme(AppConstants.preferenceTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_main_frame);
        // A recreated activity gets its fragment back from saved state. Committing only on a fresh
        // start keeps two fragments from stacking in the container.
        if (savedInstanceState == null) {
            // Looking up by tag reuses an instance the manager already holds before a new
            // VolumeSettingsFragment is created.
            Fragment frag = getSupportFragmentManager().findFragmentByTag("volume_fragment");
            if (frag == null) frag = new VolumeSettingsFragment();
            FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
            tran.replace(R.id.fragment_container, frag, "volume_fragment");
            tran.commit();
        }


    }


}
