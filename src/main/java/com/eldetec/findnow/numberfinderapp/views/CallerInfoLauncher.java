/*
 * Routes the app's entry point. onStart chooses the next screen: the splash screen unless both the
 * terms acceptance and the onboarding flag are stored, and otherwise the permission request screen
 * when any required permission is missing, or the call log list. A delayed handler message then
 * starts that screen and finishes this one.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.storage.AppPreferences;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;

public class CallerInfoLauncher extends AppCompatActivity
{
    private AppPreferences userPrefs;
    private SharedPreferences timerPrefs;
    private Intent nextIntent;

    /**
     * Created on the main thread, so handleMessage runs there; messages other than 2002 are
     * ignored.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 2002:
                    launchNext();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dummy_splash);
    }

    @Override
    protected void onStart() {

        super.onStart();

        userPrefs = AppPreferences.getInstance(getApplicationContext());

        // Both flags are reset to true on every start of this screen.
        timerPrefs = getSharedPreferences("timer", 0);
        if (timerPrefs != null) {
            timerPrefs.edit().putBoolean("flag1", true).apply();
            timerPrefs.edit().putBoolean("flag", true).apply();
        }

        boolean term = userPrefs.getBoolean("p_tos_accepted", false);
        boolean onBorading = userPrefs.isSet(AppPreferences.ONBOARDING_KEY);
        nextIntent=null;
        // Both terms acceptance and onboarding must be stored; if either is missing the splash
        // screen opens.
        if(term&&onBorading) {
            if (needsPermissions())
                nextIntent = new Intent(this, PremissionReqActivity.class);
            else
                nextIntent = new Intent(this, CallLogListActivity.class);
        }
        else
            nextIntent = new Intent(this,CallerInfoSplashScreen.class);

        // Posts the launch 100 ms later. nextIntent is recomputed just before, so the message
        // always uses the latest choice.
        handler.sendEmptyMessageDelayed(2002, 100L);
    }

    private void launchNext()
    {
        // Finishing after the start removes this screen from the back stack, so back does not
        // return to it.
        startActivity(nextIntent);
        finish();
    }

    /**
     * Returns true as soon as one listed permission is not granted; an empty list returns false.
     */
    private boolean needsPermissions(){

        for (String permission : AppConstants.PERMISSIONS) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
