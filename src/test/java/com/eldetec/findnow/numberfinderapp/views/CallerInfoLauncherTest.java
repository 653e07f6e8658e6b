/*
 * Checks where the launcher activity sends the user. On a first run it opens the first-run screen,
 * and after the terms are accepted, a second launch leads to the permission screen. A returning
 * user with terms, onboarding and permissions already set goes to the call-log list. launch()
 * builds the launcher, advances the main looper, requires the launcher to be finishing and returns
 * the next intent it started. Preferences written by the splash screen persist across the launch()
 * calls within one test, which is what lets the second launch choose a different target.
 */
package com.eldetec.findnow.numberfinderapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.storage.AppPreferences;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class CallerInfoLauncherTest {

    /** Starts the launcher as the launcher icon does and returns where it went. */
    private static Intent launch() {
        Activity launcher = Robolectric.buildActivity(CallerInfoLauncher.class).setup().get();
        // Advancing the clock by 100 ms runs any hand-off posted to the main looper with up to
        // that delay. Otherwise the launcher might not be finishing yet and no intent would be
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheFirstRunScreenThenThePermissionScreen() {
        Intent next = launch();
        assertEquals(CallerInfoSplashScreen.class.getName(), next.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(CallerInfoSplashScreen.class, next).setup().get();
        // Continue starts disabled and is enabled by the accept control, so the two clicks below
        // must come in this order.
        assertFalse(splash.findViewById(R.id.splash_continue).isEnabled());
        splash.findViewById(R.id.splash_accept).performClick();
        splash.findViewById(R.id.splash_continue).performClick();
        AppPreferences prefs = AppPreferences.getInstance(splash);
        assertTrue(prefs.getBoolean("p_tos_accepted", false));
        assertTrue(prefs.isSet(AppPreferences.ONBOARDING_KEY));
        assertEquals(CallerInfoLauncher.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Terms are now accepted and onboarding is set, but no permissions have been granted, so
        // the launcher now picks the permission screen.
        assertEquals(PremissionReqActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void returningUserWithThePermissionsGoesToTheMainScreen() {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.put("p_tos_accepted", true);
        prefs.put(AppPreferences.ONBOARDING_KEY, true);
        // All three conditions are set before the launch: terms, onboarding and every permission
        // in AppConstants.PERMISSIONS.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.PERMISSIONS);

        assertEquals(CallLogListActivity.class.getName(), launch().getComponent().getClassName());
    }
}
