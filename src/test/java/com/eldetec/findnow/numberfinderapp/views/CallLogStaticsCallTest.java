/*
 * Tests the per-number statistics screen, which reads one calldetail row picked by the number in
 * the nextdata bundle. Rows are written with CallerInfoCallDetailsTest.insert, and a second
 * number's row is added so the screen must select the right one. The first test checks durations,
 * dates, chart slices and switching between tabs. The second checks that a first-call time in the
 * future shows zero days.
 */
package com.eldetec.findnow.numberfinderapp.views;

import static com.eldetec.findnow.numberfinderapp.views.CallerInfoCallDetailsTest.DAY;
import static com.eldetec.findnow.numberfinderapp.views.CallerInfoCallDetailsTest.NUMBER;
import static com.eldetec.findnow.numberfinderapp.views.CallerInfoCallDetailsTest.insert;
import static com.eldetec.findnow.numberfinderapp.views.CallerInfoCallDetailsTest.tapSlice;
import static com.eldetec.findnow.numberfinderapp.views.CallerInfoCallDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class CallLogStaticsCallTest {

    @Test
    public void statisticsShowFiguresAndChartOfTheNumber() {
        // Durations are stored in seconds. The incoming 3720 is 62 minutes, shown as "1.2 Hours",
        // meaning one hour and two leftover minutes; the digit after the point is minutes, not a
        // decimal fraction.
        insert("calldetail", "NUMBER", NUMBER, "NAME", "Asha", "CMISSNO", 3, "CRECVNO", 2, "CDAILNO", 1,
                "DISCALLS", 1, "SMSSEN", 0, "SMSREC", 0, "CINMINS", 3720, "COUTMINS", 150, "CMAXCALL", 600,
                "CISTCALL", 10 * DAY, "CLASTCALL", 20 * DAY);
        insert("calldetail", "NUMBER", "9001234567", "NAME", "Ravi", "CMISSNO", 9);
        // as the caller details screen and the call log send it
        Bundle next = new Bundle();
        next.putString("statusnumber", NUMBER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallLogStaticsCall.class).putExtra("nextdata", next);
        CallLogStaticsCall activity = Robolectric.buildActivity(CallLogStaticsCall.class, intent).setup().visible().get();
        // Runs posted work so the chart has its data and layout before tapSlice reads its draw
        // angles.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();

        assertEquals("Asha", activity.getSupportActionBar().getTitle());
        // The total is 3720 + 150 = 3870 seconds, which is 64 minutes 30 seconds, shown as "1.4
        // Hours" with the odd seconds dropped.
        assertEquals("1.4 Hours", text(screen, R.id.total_hrtxt) + " " + text(screen, R.id.total_hrtxt_view));
        assertEquals("1.2 Hours", text(screen, R.id.total_incoming_mins) + " " + text(screen, R.id.total_incoming_view));
        // The outgoing 150 seconds is 2.5 minutes, shown as "2 Minutes", so partial minutes are
        // cut off, not rounded.
        assertEquals("2 Minutes", text(screen, R.id.total_outgoing_mins) + " " + text(screen, R.id.total_outgoing_view));
        assertEquals("10 Minutes", text(screen, R.id.longest_call) + " " + text(screen, R.id.longest_call_view));
        // The expected text is built with the same AppConstants formatters the screen uses, so the
        // assertions do not depend on locale or time zone; the first call uses the date format and
        // the last call the time format.
        assertEquals(AppConstants.formatDate(String.valueOf(10 * DAY), activity), text(screen, R.id.ist_time_called));
        assertEquals(AppConstants.formatTime(String.valueOf(20 * DAY), activity), text(screen, R.id.last_time_called_view));

        PieChart chart = activity.findViewById(R.id.chart1);
        // Slice 3 holds DISCALLS (1) and slice 0 holds CMISSNO (3). Tapping one and then the other
        // shows that the info text changes on every tap.
        tapSlice(chart, 3);
        assertEquals("Rejected Call::1", text(screen, R.id.chart_info));
        tapSlice(chart, 0);
        assertEquals("Missed Call::3", text(screen, R.id.chart_info));

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Tab 1 hides the chart and shows the details scroll, and tab 0 reverses this, so both
        // directions of the switch are checked.
        tabs.getTabAt(1).select();
        assertEquals(View.GONE, activity.findViewById(R.id.pie_chartlayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.details_layout_scroll).getVisibility());
        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pie_chartlayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.details_layout_scroll).getVisibility());
    }

    @Test
    public void firstCallAfterTodayShowsNoDaysInsteadOfCrashing() {
        // the phone's clock was set back after the first call was stored
        insert("calldetail", "NUMBER", NUMBER, "NAME", "Asha", "CINMINS", 3720,
                "CISTCALL", System.currentTimeMillis() + DAY, "CLASTCALL", System.currentTimeMillis() + DAY);
        Bundle next = new Bundle();
        next.putString("statusnumber", NUMBER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallLogStaticsCall.class).putExtra("nextdata", next);
        CallLogStaticsCall activity = Robolectric.buildActivity(CallLogStaticsCall.class, intent).setup().visible().get();
        View screen = activity.getWindow().getDecorView();

        assertEquals("0", text(screen, R.id.days_call));
        // With zero days, the average equals the incoming total of 3720 seconds ("1.2 Hours"), so
        // the average is not divided by the zero day count.
        assertEquals("1.2 Hours", text(screen, R.id.avg_hrtxt) + " " + text(screen, R.id.avg_hrtxt_view));
    }
}
