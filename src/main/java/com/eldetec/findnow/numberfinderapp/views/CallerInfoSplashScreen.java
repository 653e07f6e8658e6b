/*
 * Shows the first-run screen, where Continue is enabled and disabled by the accept checkbox. A
 * click on Continue stores two preference flags, starts CallerInfoLauncher and closes this screen.
 * The theme from AppConstants is applied before anything is inflated.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.storage.AppPreferences;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;

/**
 * The first-run screen: what the app does and its terms. Continue (once the terms are accepted)
 * records both and hands back to the launcher, which goes on to the permission or main screen.
 */
public class CallerInfoSplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate and setContentView, or the inflated views would
        // not take the theme's styles.
        super.setTheme(AppConstants.THEME);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        // The button is final so the listeners below can use it.
        final Button next = (Button) findViewById(R.id.splash_continue);
        next.setBackgroundResource(AppConstants.BUTTON_BACKGROUND);
        ((CheckBox) findViewById(R.id.splash_accept)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Unchecking disables the button again. Its enabled state before the first change
                // comes from the layout.
                next.setEnabled(checked);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
                // Both flags are written before the launcher starts, so it reads them already set.
                // AppStartExample's returning-user path presets the same two keys.
                prefs.put("p_tos_accepted", true);
                prefs.put(AppPreferences.ONBOARDING_KEY, true);
                startActivity(new Intent(CallerInfoSplashScreen.this, CallerInfoLauncher.class));
                // Finishing drops this screen from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        });
    }
}
