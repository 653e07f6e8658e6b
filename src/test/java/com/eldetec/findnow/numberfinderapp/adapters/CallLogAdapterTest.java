/*
 * Checks how CallLogAdapter binds Contact rows into a RecyclerView. A setup step builds a themed
 * list, gives the adapter two contacts, one named and one unnamed, and forces a measure and layout
 * so the view holders exist. Each test then reads the TextViews of a bound row by its adapter
 * position. The clock test switches the system 12/24-hour setting and rebinds before comparing the
 * date text.
 */
package com.eldetec.findnow.numberfinderapp.adapters;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.model.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(AppTestRunner.class)
public class CallLogAdapterTest {

    private RecyclerView list;
    private CallLogAdapter adapter;
    private Contact named;
    private Contact unnamed;

    /**
     * Every contact gets the current time as its date and the same operator and location, so only
     * name, number and call type differ between the two rows.
     */
    private static Contact contact(String name, String number, String type) {
        Contact contact = new Contact();
        contact.setName(name);
        contact.setNumber(number);
        contact.setCallType(type);
        contact.setDate(String.valueOf(System.currentTimeMillis()));
        contact.setOperator("Airtel");
        contact.setLocation("Delhi");
        return contact;
    }

    @Before
    public void bindTwoRows() {
        // Rows are inflated against the app theme through this wrapper, not the bare application
        // context.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CallLogAdapter(false, null, context);
        list.setAdapter(adapter);
        named = contact("Asha", "9876543210", "3");
        unnamed = contact(null, "+919812345678", "2");
        // The named contact goes in first, so it is expected at position 0 and the unnamed one at
        // position 1.
        adapter.setCallLogsWithAd(Arrays.asList(named, unnamed), null);
        // Without this pass the RecyclerView has no children, so findViewHolderForAdapterPosition
        // returns null and text() throws.
        layOut();
    }

    private void layOut() {
        // Exact 1080x1920 specs give the list enough room to lay out both rows, which the
        // child-count check at the start of the first test relies on.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * This only works for positions that are laid out; for any other position the holder is null
     * and the call throws a NullPointerException.
     */
    private String text(int position, int id) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachRowShowsItsNameOrElseItsNumberWithPlaceAndOperator() {
        assertEquals(2, list.getChildCount());
        assertEquals("Asha", text(0, R.id.callerNumber));
        // The badge shows the first letter of the name; the unnamed row below shows "?" instead.
        assertEquals("A", text(0, R.id.contact_text));
        // Operator and location are joined with " - ".
        assertEquals("Airtel - Delhi", text(0, R.id.call_placename));
        // With no name, the number row falls back to the number exactly as stored, with the plus
        // kept.
        assertEquals("+919812345678", text(1, R.id.callerNumber));
        assertEquals("?", text(1, R.id.contact_text));
    }

    @Test
    public void anOldCallShowsItsYearWithTheHourOfThePhonesClock() {
        Calendar call = Calendar.getInstance();
        call.set(2024, Calendar.MARCH, 4, 15, 30);
        named.setDate(String.valueOf(call.getTimeInMillis()));
        // Each pass writes TIME_12_24, rebinds through notifyDataSetChanged and a fresh layout,
        // and expects a different format. With "24" the hour stays 15:30 and a space comes before
        // the comma; with "12" it reads 3:30 PM, with no leading zero on the hour.
        for (String clock : new String[]{"24", "12"}) {
            Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, clock);
            adapter.notifyDataSetChanged();
            layOut();
            assertEquals(clock.equals("24") ? "15:30 , 04/Mar/2024" : "3:30 PM, 04/Mar/2024", text(0, R.id.calldate));
        }
    }
}
