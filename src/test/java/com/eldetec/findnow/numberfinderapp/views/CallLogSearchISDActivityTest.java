/*
 * Drives the number search screen the way a user does. search types a number, taps the button and
 * returns the location and operator texts, which the test joins with "|" for one-line comparisons.
 * One activity instance is reused for four numbers, so each search must overwrite the previous
 * result, including the logo. The numbers are a mobile number, one starting with 0, one with a +44
 * prefix, and a mobile number with no known prefix.
 */
package com.eldetec.findnow.numberfinderapp.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class CallLogSearchISDActivityTest {

    /**
     * Returns {location, operator}. The views are read right after the click, so the click handler
     * must set the result synchronously.
     */
    private static String[] search(Activity activity, String number) {
        ((EditText) activity.findViewById(R.id.search_number_field)).setText(number);
        activity.findViewById(R.id.search_button).performClick();
        return new String[]{
                ((TextView) activity.findViewById(R.id.search_location)).getText().toString(),
                ((TextView) activity.findViewById(R.id.search_operator)).getText().toString()};
    }

    @Test
    public void searchShowsPlaceOperatorAndLogoOfEachKindOfNumber() {
        // started as the drawer's first item starts it
        Activity activity = Robolectric.buildActivity(CallLogSearchISDActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), CallLogSearchISDActivity.class)).setup().get();

        assertEquals("Kolkata|Airtel", String.join("|", search(activity, "9831012345")));
        ImageView logo = activity.findViewById(R.id.search_logo);
        assertEquals(R.drawable.airtel, shadowOf(logo.getDrawable()).getCreatedFromResId());

        assertEquals("New Delhi, Delhi|Bharti Airtel", String.join("|", search(activity, "01141234567")));
        assertEquals("London, United Kingdom|World", String.join("|", search(activity, "+442071234567")));
        // The unknown case also checks that the logo falls back to the unknown drawable, replacing
        // the Airtel logo left by the first search.
        assertEquals("Unknown|Unknown", String.join("|", search(activity, "9001234567")));
        assertEquals(R.drawable.unknown, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }
}
