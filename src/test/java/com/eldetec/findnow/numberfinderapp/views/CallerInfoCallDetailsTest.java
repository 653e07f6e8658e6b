/*
 * Tests the screen shown after a call, opened with the extras the call services send. It reads
 * stored totals from calldetail for its chart and past calls from callinfotable for its list. The
 * static helpers insert, text and tapSlice, along with NUMBER and DAY, are also used by
 * CallLogStaticsCallTest. open runs AsyncTask work inline and idles the main looper, so the list
 * and chart are filled before any assertion.
 */
package com.eldetec.findnow.numberfinderapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.history.CallDatabase;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(AppTestRunner.class)
public class CallerInfoCallDetailsTest {

    static final String NUMBER = "9831012345";
    /**
     * One day in milliseconds, 86,400,000; the long literal keeps products such as 20 * DAY from
     * overflowing int.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    /** One row, values given as column, value, column, value ... */
    static void insert(String table, Object... columnsAndValues) {
        CallDatabase db = new CallDatabase(RuntimeEnvironment.getApplication());
        db.open();
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        db.insert(table, values);
        db.close();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the middle of a slice of a laid-out chart whose first slice starts at three o'clock. */
    public static void tapSlice(PieChart chart, int index) {
        float[] angles = chart.getDrawAngles();
        float start = 0;
        for (int i = 0; i < index; i++) {
            start += angles[i];
        }
        // Sums the draw angles of the earlier slices to find where this one starts. For example,
        // with angles 90, 90 and 180, index 1 starts at 90 and its middle is at 135 degrees.
        // Screen y grows downward, so the angles run clockwise from three o'clock.
        double mid = Math.toRadians(start + angles[index] / 2);
        PointF centre = chart.getCenterCircleBox();
        // Three quarters of the radius puts the point well inside the slice, away from both the
        // centre and the outer edge.
        float x = centre.x + (float) Math.cos(mid) * chart.getRadius() * 0.75f;
        float y = centre.y + (float) Math.sin(mid) * chart.getRadius() * 0.75f;
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms apart at the same point make the chart treat the touch as a tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** As the call services send it after a missed call. */
    private static Intent missedCallIntent(String number) {
        return new Intent(RuntimeEnvironment.getApplication(), CallerInfoCallDetails.class)
                .putExtra("statusnumber", number).putExtra("mName", "Asha").putExtra("callType", 10)
                .putExtra("callOp", "Airtel").putExtra("callLoc", "Kolkata");
    }

    private static CallerInfoCallDetails open(String number) {
        // Running AsyncTask work inline on the calling thread means the following looper idle also
        // delivers its results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CallerInfoCallDetails activity = Robolectric.buildActivity(CallerInfoCallDetails.class,
                missedCallIntent(number)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void missedCallShowsRecentMissedCallsAndChartOfStoredTotals() {
        insert("calldetail", "NUMBER", NUMBER, "NAME", "Asha", "CMISSNO", 3, "CRECVNO", 2, "CDAILNO", 1,
                "DISCALLS", 0, "SMSSEN", 0, "SMSREC", 4);
        // Three CALLTYPE 3 rows on days 1 to 3 and one CALLTYPE 1 row on day 4. The day value goes
        // into PLACENAME, which the list shows as the call date.
        for (int day = 1; day <= 3; day++) {
            insert("callinfotable", "NUMBER", NUMBER, "NAME", "Asha", "CALLTYPE", 3, "PLACENAME", day * DAY,
                    "TIME", 0, "log_loc", "Kolkata", "log_operator", "Airtel");
        }
        insert("callinfotable", "NUMBER", NUMBER, "NAME", "Asha", "CALLTYPE", 1, "PLACENAME", 4 * DAY, "TIME", 30);

        CallerInfoCallDetails activity = open(NUMBER);

        assertEquals("Airtel - Kolkata", text(activity.getWindow().getDecorView(), R.id.callerdetails));
        ImageView logo = activity.findViewById(R.id.numberlogo);
        assertEquals(R.drawable.airtel, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // newest first, without the newest: the call that opened the screen
        ListView list = activity.findViewById(R.id.list_numbers);
        // Of the three CALLTYPE 3 rows, day 3 is dropped, and the first row shown is day 2. The
        // CALLTYPE 1 row on day 4 is not listed at all, even though it is the newest row overall.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Asha", text(row, R.id.callerNumber));
        assertEquals(AppConstants.formatDate(String.valueOf(2 * DAY), activity), text(row, R.id.calldate));
        assertEquals("Kolkata", text(row, R.id.calllocation));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.pie_chartlayout).getVisibility());
        PieChart chart = activity.findViewById(R.id.chart1);
        // Slices follow the order missed, received, dialled, then the rest. A null marks a slice
        // whose stored value is 0: it has a draw angle of 0 and cannot be tapped, so its angle is
        // checked instead.
        String[] slices = {"Missed Call::3", "Received Call::2", "Dialled Call::1", null, null, "SMS Received::4"};
        for (int i = 0; i < slices.length; i++) {
            if (slices[i] == null) {
                assertEquals(0f, chart.getDrawAngles()[i], 0f);
            } else {
                tapSlice(chart, i);
                assertEquals(slices[i], text(activity.getWindow().getDecorView(), R.id.chart_info));
            }
        }
    }

    @Test
    public void buttonsCallTextBlockAndOpenLogsAndStatistics() {
        // No rows are stored first, so every button must work without stored data for the number.
        CallerInfoCallDetails activity = open(NUMBER);
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.call_number).performClick();
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:" + NUMBER, call.getAction() + " " + call.getDataString());

        activity.findViewById(R.id.sms_number).performClick();
        Intent sms = shadow.getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms " + NUMBER, sms.getType() + " " + sms.getStringExtra("address"));
        // with no messaging app on the phone the tap does nothing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.sms_number).performClick();
        assertNull(shadow.getNextStartedActivity());

        activity.findViewById(R.id.more_number).performClick();
        Intent logs = shadow.getNextStartedActivity();
        assertEquals(CallerInfoNumLogs.class.getName(), logs.getComponent().getClassName());
        assertEquals(NUMBER, logs.getStringExtra("number"));

        activity.findViewById(R.id.button_more).performClick();
        Intent statistics = shadow.getNextStartedActivity();
        assertEquals(CallLogStaticsCall.class.getName(), statistics.getComponent().getClassName());
        assertEquals(NUMBER, statistics.getBundleExtra("nextdata").getString("statusnumber"));

        activity.findViewById(R.id.reject_number).performClick();
        CallDatabase db = new CallDatabase(activity);
        db.open();
        Cursor blocked = db.query("blockedtb", "BNUMBER = ?", NUMBER);
        // A single tap adds exactly one blockedtb row for the number.
        assertEquals(1, blocked.getCount());
        blocked.close();
        db.close();
    }

    @Test
    public void numberWithNoStoredRowsShowsNoMissedCallsAndNoChart() {
        // No calldetail or callinfotable rows exist for this number, so the empty layout with "No
        // missed calls" is shown and the chart is hidden.
        CallerInfoCallDetails activity = open("9001234567");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptylayout).getVisibility());
        assertEquals("No missed calls", text(activity.getWindow().getDecorView(), R.id.textdesc));
        assertEquals(View.GONE, activity.findViewById(R.id.pie_chartlayout).getVisibility());
    }
}
