/*
 * Sets up process-wide state before any activity starts: crash reporting, AppConstants, the
 * AppSession singleton, vector drawable support and Glide's view tag id. It also exposes itself
 * through a static accessor and offers an analytics helper.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.repository.AppSession;
import com.eldetec.findnow.numberfinderapp.utils.AnalyticsLogger;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.bumptech.glide.request.target.ViewTarget;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

public class CallerIdApplication extends Application {

    public static final String LOG_TAG = "CallerIdApplication";
    /**
     * Assigned in onCreate; getInstance returns null before the application has been created.
     */
    private static CallerIdApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        instance = this;
        // Initialised before the session and before any activity calls
        // setTheme(AppConstants.THEME).
        AppConstants.initialize(getApplicationContext());

        // Creates the session that activities later get through AppSession.getInstanceIfCreated().
        AppSession.getInstance(getApplicationContext()).init();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Glide stores its request under this id instead of the view's plain tag, which leaves
        // setTag free for other use.
        ViewTarget.setTagId(R.id.glide_tag);
    }

    /**
     * Reorders the arguments for AnalyticsLogger as category, action, label, and passes category a
     * second time as the last argument.
     */
    public void logEvent(String action,String category,String label)
    {
        AnalyticsLogger.logSelectContent(this, category, action, label, category);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, makes classes in secondary dex files loadable
        // by the time onCreate runs.
        MultiDex.install(this);
    }

    public static synchronized CallerIdApplication getInstance() {
        return instance;
    }
}
