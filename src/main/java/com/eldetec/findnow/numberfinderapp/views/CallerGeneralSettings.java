/*
 * Hosts GeneralSettingsFragment in fragment_container below a toolbar whose up arrow closes the
 * activity.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.prefs.GeneralSettingsFragment;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;

public class CallerGeneralSettings extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(AppConstants.THEME);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_frame_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar_view);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Only on first creation; after a recreation the fragment manager restores the fragment,
        // and replacing it here would swap in a fresh instance.
        if (savedInstanceState == null) {

            String tag = "GeneralSettingsFragment";
            // Looking the fragment up by tag lets an instance already held by the manager be
            // reused instead of building a new one.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment == null) {
                fragment = new GeneralSettingsFragment();
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, fragment, tag);
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Only defers to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
