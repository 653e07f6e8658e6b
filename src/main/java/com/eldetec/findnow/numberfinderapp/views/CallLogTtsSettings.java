/*
 * Settings screen for spoken announcements. It shows VoiceSettingsFragment, constructed with this
 * activity, in fragment_container under the tag "VoiceFragmentLoader", below the app toolbar. Back
 * and Up both call AppConstants.releaseResources: Up does so before finishing, and back after the
 * default handling.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.prefs.VoiceSettingsFragment;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;

public class CallLogTtsSettings extends AppCompatActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate so that setContentView inflates with it.
        super.setTheme(AppConstants.THEME);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_frame_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar_view);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // On recreation the fragment manager restores the fragment by itself. Committing again
        // only on a fresh start keeps a second copy from being placed in the container.
        if (savedInstanceState == null) {
            Fragment frag = getSupportFragmentManager().findFragmentByTag("VoiceFragmentLoader");
            if (frag == null) frag = new VoiceSettingsFragment(CallLogTtsSettings.this);
            FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
            tran.replace(R.id.fragment_container, frag, "VoiceFragmentLoader");
            tran.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = getApplication().getSharedPreferences("promotion", MODE_PRIVATE);
        sp.getLong("promo_count", 0L);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppConstants.releaseResources();


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {

            // Up releases shared resources and then finishes, as back does, so both exits leave
            // AppConstants in the same state.
            case android.R.id.home:
                AppConstants.releaseResources();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
