/*
 * Shows the profile screen: the activity applies the preference theme, inflates pref_main_frame
 * and puts ProfileFragment in its fragment_container under the tag "profile_fragment". The
 * fragment is placed only on first creation; after recreation the fragment manager restores it,
 * and replacing it again would discard that restored instance.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.prefs.ProfileFragment;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;

public class CallLogProfilePreference extends AppCompatActivity  {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setTheme(AppConstants.preferenceTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_main_frame);
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("profile_fragment");
            if (fragment == null) {
                fragment = new ProfileFragment();
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, fragment, "profile_fragment");
            ft.commit();

        }
    }


}
