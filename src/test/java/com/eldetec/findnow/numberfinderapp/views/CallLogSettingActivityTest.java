/*
 * Checks theme choice from end to end. Tapping the second of five rows in the theme list stores
 * "Red" under theme_select, and activities built afterwards resolve colorPrimary to the red
 * primary colour. The last step sets the in-memory theme to Blue and runs AppConstants.initialize
 * again. This proves that, after a restart, the stored preference decides the theme rather than
 * the in-memory value.
 */
package com.eldetec.findnow.numberfinderapp.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.prefs.Settings;
import com.eldetec.findnow.numberfinderapp.storage.AppPreferences;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class CallLogSettingActivityTest {

    @Test
    public void choosingASecondThemeIsSavedAndTheNextScreenUsesItsStyle() {
        CallLogSettingActivity themes = Robolectric.buildActivity(CallLogSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CallLogSettingActivity.class)).setup().get();
        RecyclerView list = (RecyclerView) themes.findViewById(R.id.theme_list);
        // getChildCount counts only the rows that are laid out, so this passes only while all five
        // rows fit on screen after setup.
        assertEquals(5, list.getChildCount());
        list.getChildAt(1).performClick();

        assertEquals("Red", AppPreferences.getInstance(themes).getString("theme_select"));
        int red = themes.getResources().getColor(R.color.redPrimaryColor);
        assertEquals(red, primaryColor(Robolectric.buildActivity(CallerGeneralSettings.class).setup().get()));
        assertEquals(red, primaryColor(Robolectric.buildActivity(Settings.class).setup().get()));

        // A new process starts with the stored choice.
        AppConstants.useTheme("Blue");
        AppConstants.initialize(RuntimeEnvironment.getApplication());
        assertEquals(red, primaryColor(Robolectric.buildActivity(CallerGeneralSettings.class).setup().get()));
    }

    /**
     * resolveAttribute with resolveRefs true follows references, so value.data holds the final
     * colour value rather than a resource id.
     */
    private static int primaryColor(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }
}
