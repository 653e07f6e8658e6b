/*
 * Tests the main screen: four tabs shown one at a time in fragment_container, the navigation
 * drawer's items, and the theme prompt. The prompt is an AlertDialog shown once the screen is set
 * up. Tests dismiss it with the negative button, or accept it with the positive button to follow
 * the theme flow. shown idles the looper and returns the one visible fragment in the container,
 * failing if two are visible. Rotation is done with ActivityController.recreate to check that tabs
 * are not duplicated.
 */
package com.eldetec.findnow.numberfinderapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.DialerFragment;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.prefs.BlockActivity;
import com.eldetec.findnow.numberfinderapp.prefs.CallLogFragment;
import com.eldetec.findnow.numberfinderapp.prefs.ContactsFragment;
import com.eldetec.findnow.numberfinderapp.prefs.Settings;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class CallLogListActivityTest {

    private CallLogListActivity activity;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling first lets pending fragment transactions from a tab selection finish before
     * visibility is read.
     */
    private Fragment shown() {
        idle();
        Fragment visible = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragment_container && f.isVisible()) {
                // A second visible fragment in the container fails the test, since tabs must hide
                // each other.
                assertTrue("one tab at a time", visible == null);
                visible = f;
            }
        }
        return visible;
    }

    @Test
    public void opensOnTheCallLogAndSwitchesTabsAlsoAfterRotation() {
        ActivityController<CallLogListActivity> controller = Robolectric.buildActivity(CallLogListActivity.class).setup();
        activity = controller.get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(shown() instanceof CallLogFragment);
        assertEquals(activity.getString(R.string.call_logs), activity.getSupportActionBar().getTitle());

        TabLayout tabs = activity.findViewById(R.id.tablayout_op);
        // Tab positions 0 to 3 are call log, contacts, dialer and search.
        tabs.getTabAt(1).select();
        assertTrue(shown() instanceof ContactsFragment);
        tabs.getTabAt(2).select();
        assertTrue(shown() instanceof DialerFragment);
        tabs.getTabAt(3).select();
        assertTrue(shown() instanceof SearchFragment);
        tabs.getTabAt(0).select();
        assertTrue(shown() instanceof CallLogFragment);

        // rotated on the contacts tab: the restored tabs are taken up, none added over them
        tabs.getTabAt(1).select();
        // After recreation the screen shows the call log again, even though contacts was selected
        // before.
        activity = controller.recreate().get();
        assertTrue(shown() instanceof CallLogFragment);
        ((TabLayout) activity.findViewById(R.id.tablayout_op)).getTabAt(1).select();
        assertTrue(shown() instanceof ContactsFragment);
        // Counting every fragment in the container, visible or not, gives 4, one per tab. The
        // restored fragments are reused rather than added again.
        int tabFragments = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f.getId() == R.id.fragment_container) tabFragments++;
        assertEquals(4, tabFragments);
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        activity = Robolectric.buildActivity(CallLogListActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ListView menu = activity.findViewById(R.id.nav_list);
        ShadowActivity shadow = shadowOf(activity);
        // Drawer positions 0 to 3 open these screens in this order.
        Class<?>[] screens = {CallLogSearchISDActivity.class, BackUpNRestoreActivity.class, BlockActivity.class, Settings.class};
        for (int i = 0; i < screens.length; i++) {
            // The view is null and the position is also passed as the id.
            menu.performItemClick(null, i, i);
            // Advancing 200 ms runs work the click posts within that time before the started
            // activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        // Position 4 opens a chooser that wraps an ACTION_SEND intent.
        menu.performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Position 5 opens the Play Store page for this package.
        menu.performItemClick(null, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadow.getNextStartedActivity().getDataString());

        // signed out, the header opens the sign-in screen
        activity.findViewById(R.id.nav_header).performClick();
        // The header click is checked while signed out.
        assertEquals(LoginScreenActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void themePromptShowsOnceAndTheChosenThemeRebuildsTheMainScreen() {
        activity = Robolectric.buildActivity(CallLogListActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent enable = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallLogSettingActivity.class.getName(), enable.getComponent().getClassName());

        CallLogSettingActivity themes = Robolectric.buildActivity(CallLogSettingActivity.class, enable).setup().get();
        ((RecyclerView) themes.findViewById(R.id.theme_list)).getChildAt(1).performClick();
        // Choosing the second theme starts the main screen with fromThemes set and finishes the
        // theme screen.
        Intent back = shadowOf(themes).getNextStartedActivity();
        assertEquals(CallLogListActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("fromThemes", false) && themes.isFinishing());

        // Clearing the recorded dialogs means the null check below sees only dialogs from the
        // rebuilt screen.
        ShadowDialog.reset();
        // Rebuilt from the theme screen's intent, the main screen uses the red theme on its
        // toolbar and tabs.
        activity = Robolectric.buildActivity(CallLogListActivity.class, back).setup().get();
        int red = activity.getResources().getColor(R.color.redPrimaryColor);
        assertEquals(red, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(red, ((ColorDrawable) activity.findViewById(R.id.tablayout_op).getBackground()).getColor());
        // No prompt appears this time, so it is shown only once.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
