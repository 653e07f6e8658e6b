/*
 * Shows call and SMS statistics for one phone number, passed in the "nextdata" bundle as
 * "statusnumber", on two tabs: a pie chart of call and SMS types and a details page of durations
 * and first and last call times. onCreate sets up the views, the banner ad and the tab switcher.
 * Each onResume reopens the CallDatabase and runs loadCallDetails, which reads the number's
 * "calldetail" rows into the shared count and time fields, closes the cursor and database, then
 * calls updateStatistics and drawPieChart, which both read those fields. Tapping a slice calls
 * onValueSelected, which writes its type and recovered count into chartInfo.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.GllobalItem;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.history.CallDatabase;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.eldetec.findnow.numberfinderapp.utils.TimeFormatUtils;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Registered as the pie chart's value-selected listener in loadCallDetails, so the two chart
 * callbacks below fire on slice taps.
 */
public class CallLogStaticsCall extends AppCompatActivity implements OnChartValueSelectedListener {
    /**
     * Read from the CINMINS column and treated as seconds by formatDuration and updateStatistics.
     * It is only assigned on a successful parse, so a missing, empty or non-numeric value leaves
     * it at 0 or at whatever an earlier load set.
     */
    long incomingSeconds = 0;
    /**
     * Same handling as incomingSeconds, from the COUTMINS column.
     */
    long outgoingSeconds = 0;
    /**
     * Longest single call in seconds, from CMAXCALL, shown through formatDuration on the details
     * page.
     */
    long maxCallSeconds = 0;
    int dialledCount = 0;
    private CallDatabase callDatabase = null;
    private String extraText = null;
    private String statusNumber;
    private TextView totalHrText;
    private TextView avgHrText;
    private TextView totalIncomingMins;
    private TextView totalOutgoingMins;
    private TextView longestCall;
    private TextView totalHrTxtView;
    private TextView avgHrTxtView;
    private TextView totalOutgoingView, totalIncomingView, longestCallView, lastTimeCalledView, istTimeCalledView;
    private TextView lastTimeCalled, istTimeCalled;
    private TextView daysCall;
    private int[] placeholderValues = {-1, -1, -1, -1};
    /**
     * Epoch milliseconds from CISTCALL and CLASTCALL. A value of 0 becomes "NA" in loadCallDetails
     * and a "0" day count in updateStatistics.
     */
    long firstCallTime = 0;
    long lastCallTime = 0;
    private String firstCallText, lastCallText;

    private RelativeLayout adLayout;
    private TextView chartInfo;
    private TabLayout tabLayout;
    private PieChart pieChart;
    private RelativeLayout pieChartLayout;
    Context context;
    private ScrollView detailsScroll;

    int missedCount = 0;
    /**
     * Index order matches the x-index given to each slice in drawPieChart, and onValueSelected
     * looks labels up by that index. Reordering means keeping this array, the yVals and the xVals
     * in step.
     */
    protected String[] callTypeLabels = {"Missed Call", "Received Call", "Dialled Call", "Rejected Call", "SMS Sent", "SMS Received"};
    int receivedCount = 0;
    int smsReceivedCount = 0;
    int rejectedCount = 0;
    int smsSentCount = 0;
    private int totalCalls, totalSms;
    private String addressClause = "address = ? ";
    /**
     * Only assigned here, so an empty history does not close the screen in loadCallDetails.
     */
    private boolean alwaysShow = true;
    Uri smsUri = Uri.parse("content://sms");
    private AdView adView;


    @Override

    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate so the layout inflated below picks it up.
        super.setTheme(AppConstants.THEME);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_status_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_view));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        context = getApplicationContext();
        adView = (AdView) findViewById(R.id.adView);
        // The banner is requested only when GllobalItem.isOnline reports a connection. Otherwise
        // it is set to GONE so it takes no layout space.
        if (GllobalItem.isOnline(CallLogStaticsCall.this)) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        } else adView.setVisibility(View.GONE);
        callDatabase = new CallDatabase(context);
        // Without a number there is nothing to query. Finishing inside onCreate makes Android skip
        // onStart and onResume, so loadCallDetails never runs with a null number.
        Bundle args = getIntent().getBundleExtra("nextdata");
        if (args != null) statusNumber = args.getString("statusnumber");
        if (statusNumber == null) {
            finish();
            return;
        }

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // Tab 1
        TabLayout.Tab historyTab = tabLayout.newTab().setText("HISTORY");
        // Position 0 is the chart and position 1 the details page. The listener below switches on
        // getPosition, so the tabs must stay in the order they are added.
        tabLayout.addTab(historyTab);
        // Tab 2
        TabLayout.Tab detailsTab = tabLayout.newTab().setText("MORE DETAILS");

        tabLayout.addTab(detailsTab);

        adLayout = (RelativeLayout) findViewById(R.id.adlayout);
        LinearLayout longestPerlay = (LinearLayout) findViewById(R.id.longest_per_lay);
        longestPerlay.setVisibility(View.GONE);


        totalHrText = (TextView) findViewById(R.id.total_hrtxt);

        avgHrText = (TextView) findViewById(R.id.avg_hrtxt);
        totalIncomingMins = (TextView) findViewById(R.id.total_incoming_mins);
        totalOutgoingMins = (TextView) findViewById(R.id.total_outgoing_mins);
        totalHrTxtView = (TextView) findViewById(R.id.total_hrtxt_view);
        avgHrTxtView = (TextView) findViewById(R.id.avg_hrtxt_view);
        totalOutgoingView = (TextView) findViewById(R.id.total_outgoing_view);
        totalIncomingView = (TextView) findViewById(R.id.total_incoming_view);
        longestCall = (TextView) findViewById(R.id.longest_call);
        longestCallView = (TextView) findViewById(R.id.longest_call_view);
        istTimeCalled = (TextView) findViewById(R.id.ist_time_called);
        lastTimeCalled = (TextView) findViewById(R.id.last_time_called);
        lastTimeCalledView = (TextView) findViewById(R.id.last_time_called_view);
        istTimeCalledView = (TextView) findViewById(R.id.ist_time_called_view);
        pieChartLayout = (RelativeLayout) findViewById(R.id.pie_chartlayout);
        detailsScroll = (ScrollView) findViewById(R.id.details_layout_scroll);
        pieChart = (PieChart) findViewById(R.id.chart1);
        chartInfo = (TextView) findViewById(R.id.chart_info);
        // PercentFormatter, set in drawPieChart, then prints each slice as its share of the total
        // rather than its raw value.
        pieChart.setUsePercentValues(true);
        daysCall = (TextView) findViewById(R.id.days_call);

        pieChart.setHoleRadius(50);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setDescription("");
        pieChart.setDrawCenterText(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        // Visibility changes only when it differs, so the chart animation replays only when coming
        // back from the details tab. Reselecting a tab does nothing, because onTabReselected is
        // empty.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {

                    if (pieChartLayout.getVisibility() == View.GONE) {
                        pieChartLayout.setVisibility(View.VISIBLE);
                        pieChart.setVisibility(View.VISIBLE);
                        pieChart.animateXY(1500, 1500);

                    }
                    if (detailsScroll.getVisibility() == View.VISIBLE) {
                        detailsScroll.setVisibility(View.GONE);
                    }


                } else {

                    if (pieChartLayout.getVisibility() == View.VISIBLE) {
                        pieChartLayout.setVisibility(View.GONE);
                        pieChart.setVisibility(View.GONE);

                    }
                    if (detailsScroll.getVisibility() == View.GONE) {
                        detailsScroll.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


    }


    /**
     * Builds six slices in the fixed order of callTypeLabels. A nonzero count becomes count ×
     * range + range/6; with range 100, 3 missed calls give 316.67. A zero count becomes a 0-valued
     * slice with an empty label, so it takes no area and shows no text.
     */
    private void drawPieChart(int count, float range) {
        float offset = range / 6;

        ArrayList<com.github.mikephil.charting.data.Entry> yVals = new ArrayList<com.github.mikephil.charting.data.Entry>();
        // The centre text shows totals: calls are the sum of the four call types, and SMS the sum
        // of sent and received messages.
        totalCalls = missedCount + receivedCount + dialledCount + rejectedCount;
        totalSms = smsSentCount + smsReceivedCount;

        if (missedCount == 0) yVals.add(new com.github.mikephil.charting.data.Entry(0, 0));

        else
            yVals.add(new com.github.mikephil.charting.data.Entry(missedCount * range + offset, 0));

        if (receivedCount == 0) yVals.add(new com.github.mikephil.charting.data.Entry(0, 1));
        else
            yVals.add(new com.github.mikephil.charting.data.Entry(receivedCount * range + offset, 1));

        if (dialledCount == 0) yVals.add(new com.github.mikephil.charting.data.Entry(0, 2));
        else
            yVals.add(new com.github.mikephil.charting.data.Entry(dialledCount * range + offset, 2));

        if (rejectedCount == 0) yVals.add(new com.github.mikephil.charting.data.Entry(0, 3));
        else
            yVals.add(new com.github.mikephil.charting.data.Entry(rejectedCount * range + offset, 3));
        if (smsSentCount == 0) yVals.add(new com.github.mikephil.charting.data.Entry(0, 4));
        else
            yVals.add(new com.github.mikephil.charting.data.Entry(smsSentCount * range + offset, 4));
        if (smsReceivedCount == 0) yVals.add(new com.github.mikephil.charting.data.Entry(0, 5));
        else
            yVals.add(new com.github.mikephil.charting.data.Entry(smsReceivedCount * range + offset, 5));


        ArrayList<String> xVals = new ArrayList<String>();
        if (missedCount != 0) xVals.add(callTypeLabels[0]);
        else xVals.add("");
        if (receivedCount != 0) xVals.add(callTypeLabels[1]);
        else xVals.add("");
        if (dialledCount != 0) xVals.add(callTypeLabels[2]);
        else xVals.add("");
        if (rejectedCount != 0) xVals.add(callTypeLabels[3]);
        else xVals.add("");
        if (smsSentCount != 0) xVals.add(callTypeLabels[4]);
        else xVals.add("");
        if (smsReceivedCount != 0) xVals.add(callTypeLabels[5]);
        else xVals.add("");

        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setSliceSpace(3f);

        // add the slice colors
        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (int c : CallerInfoCallDetails.chartColors)
            colors.add(c);

        dataSet.setColors(colors);

        // xVals and yVals both hold six entries at matching indices, so every slice has a label,
        // even if it is an empty one.
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(7f);
        data.setValueTextColor(Color.BLACK);
        pieChart.setData(data);

        // undo all highlights
        pieChart.highlightValues((com.github.mikephil.charting.utils.Highlight[]) null);

        pieChart.setCenterText(totalCalls + "  Calls \n " + totalSms + " SMS ");
        pieChart.invalidate();

    }

    @Override
    public void onValueSelected(com.github.mikephil.charting.data.Entry e, int dataSetIndex, com.github.mikephil.charting.utils.Highlight h) {
        // A null entry leaves chartInfo unchanged.
        if (e == null)
            return;
        if (AppConstants.DEBUG)
            Log.i("VAL SELECTED",
                    "Value: " + e.getVal() + ", xIndex: " + e.getXIndex()
                            + ", DataSet index: " + dataSetIndex);
        // approximate the count back from the slice value
        chartInfo.setText(callTypeLabels[e.getXIndex()] + "::" + Math.round(((e.getVal() - 16) / 100)));

    }

    /**
     * Clearing the text when the highlight goes away stops a count from staying on screen for a
     * slice that is no longer selected.
     */
    @Override
    public void onNothingSelected() {
        if (AppConstants.DEBUG) Log.i("PieChart", "nothing selected");
        chartInfo.setText("");
    }


    /**
     * Up releases AppConstants resources before finishing. Any other item falls through to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                AppConstants.releaseResources();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * The database is reopened here because loadCallDetails closes it after every read. As a
     * result, each return to this screen reloads the statistics from a fresh query.
     */
    @Override
    protected void onResume() {
        // The ad view follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
        if (callDatabase != null) {
            if (!callDatabase.isOpen()) {
                callDatabase.open();
            }
        }


        loadCallDetails();

    }


    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The release runs after the default back handling, which finishes this activity.
        AppConstants.releaseResources();

    }

    /**
     * Each cursor row overwrites the count and time fields, so when there are several rows the
     * last readable one wins. Only the four call counts are reset first; durations, times and SMS
     * counts keep their earlier values unless a row replaces them.
     */
    private void loadCallDetails() {
        Cursor cursor = null;


        missedCount = 0;
        receivedCount = 0;
        dialledCount = 0;
        rejectedCount = 0;
        // The query needs an open database; onResume opens it before calling this method.
        cursor = callDatabase.query("calldetail", "NUMBER = ? ", statusNumber); // check for previous history
        // Because alwaysShow is true, a null or empty cursor falls through. The screen then shows
        // zero counts and "NA" times.
        if (cursor == null || cursor.getCount() == 0) {
            if (!alwaysShow) {
                // No history, close the screen
                finish();
                return;
            }
        }
        String name = null;

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // A missing required column throws into the outer catch, which skips the rest of
                // that row. Values read before the throw stay set.
                try {
                    name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                    dialledCount = cursor.getInt(cursor.getColumnIndexOrThrow("CDAILNO"));
                    missedCount = cursor.getInt(cursor.getColumnIndexOrThrow("CMISSNO"));
                    receivedCount = cursor.getInt(cursor.getColumnIndexOrThrow("CRECVNO"));
                    rejectedCount = cursor.getInt(cursor.getColumnIndexOrThrow("DISCALLS"));
                    String inSec = null;

                    // Each text column is parsed in its own try. A bad or missing value then
                    // leaves only its own field unchanged and does not drop the rest of the row.
                    try {
                        inSec = cursor.getString(cursor.getColumnIndexOrThrow("CINMINS"));
                        if (inSec != null && !inSec.isEmpty() && !inSec.equals(""))
                            incomingSeconds = Long.parseLong(inSec);
                    } catch (Exception e) {
                    }
                    String outSec = null;
                    try {
                        outSec = cursor.getString(cursor.getColumnIndexOrThrow("COUTMINS"));
                        if (outSec != null && !outSec.isEmpty() && !outSec.equals(""))
                            outgoingSeconds = Long.parseLong(outSec);
                    } catch (Exception e) {
                    }
                    String lastCallRecord = null;
                    try {
                        lastCallRecord = cursor.getString(cursor.getColumnIndexOrThrow("CLASTCALL"));
                        if (lastCallRecord != null && !lastCallRecord.isEmpty() && !lastCallRecord.equals(""))
                            lastCallTime = Long.parseLong(lastCallRecord);
                    } catch (Exception e) {
                    }
                    String istCallRecord = null;
                    try {
                        istCallRecord = cursor.getString(cursor.getColumnIndexOrThrow("CISTCALL"));
                        if (istCallRecord != null && !istCallRecord.isEmpty() && !istCallRecord.equals(""))
                            firstCallTime = Long.parseLong(istCallRecord);
                    } catch (Exception e) {
                    }
                    String maxCall = null;
                    try {
                        maxCall = cursor.getString(cursor.getColumnIndexOrThrow("CMAXCALL"));
                        if (maxCall != null && !maxCall.isEmpty() && !maxCall.equals(""))
                            maxCallSeconds = Long.parseLong(maxCall);
                    } catch (Exception e) {
                    }
                    smsReceivedCount = cursor.getInt(cursor.getColumnIndexOrThrow("SMSREC"));
                    smsSentCount = cursor.getInt(cursor.getColumnIndexOrThrow("SMSSEN"));

                } catch (Exception e) {
                    if (AppConstants.DEBUG)
                        e.printStackTrace();

                }
            } while (cursor.moveToNext());

        }


        // The database is closed here and reopened in the next onResume.
        if (cursor != null) cursor.close();

        if (callDatabase.isOpen()) callDatabase.close();


        // The stored name becomes the title when present; otherwise the raw number is used.
        if (name != null && !name.isEmpty())
            getSupportActionBar().setTitle(name);
        else getSupportActionBar().setTitle(statusNumber);
        // formatTimestamp receives the millisecond value as a decimal string. A value of 0 or
        // below gives "NA".
        if (firstCallTime > 0)
            firstCallText = TimeFormatUtils.formatTimestamp(firstCallTime + "");
        else firstCallText = "NA";
        if (lastCallTime > 0)
            lastCallText = TimeFormatUtils.formatTimestamp(lastCallTime + "");
        else lastCallText = "NA";
        // updateStatistics and drawPieChart run only after the loop, because they read the fields
        // it fills.
        updateStatistics();

        pieChart.setOnChartValueSelectedListener(CallLogStaticsCall.this);
        drawPieChart(6, 100);
        pieChart.animateXY(1500, 1500);
        com.github.mikephil.charting.components.Legend legend = pieChart.getLegend();
        legend.setPosition(com.github.mikephil.charting.components.Legend.LegendPosition.RIGHT_OF_CHART);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(5f);


    }

    /**
     * Turns seconds into a number string and writes its unit into containerView. The value is cast
     * to int, hours and minutes are joined with a dot, and leftover seconds are dropped. For
     * example, 3725 s gives "1.2" with Hours, 7200 s gives "2" with Hours, 45 s gives "45" with
     * Seconds, and 0 gives "0" with Seconds.
     */
    private String formatDuration(long durationSeconds, TextView containerView) {

        String durationText = null;
        int hours, mins, durationInt;
        int seconds = 0;
        durationInt = (int) durationSeconds;
        hours = (durationInt / 3600);
        seconds = (durationInt - (3600 * hours));
        mins = seconds / 60;
        if (hours > 0) {
            durationText = hours + "";
            containerView.setText("Hours");
        }
        if (mins > 0) {
            if (hours == 0) {
                durationText = mins + "";
                containerView.setText("Minutes");
            } else {
                durationText = durationText + "." + mins;
                containerView.setText("Hours");
            }
        } else {
            if (hours != 0) {
                return durationText;
            }
            durationText = durationSeconds + "";
            containerView.setText("Seconds");
        }

        return durationText;

    }

    /**
     * Fills the details page from the fields loadCallDetails set: total and per-day talk time,
     * days since the first call, incoming, outgoing and longest call durations, and first and last
     * call date and time. The total uses the same hours.minutes layout as formatDuration, so 5400
     * s shows "1.30" with Hours.
     */
    private void updateStatistics() {
        long totalDurationSeconds = incomingSeconds + outgoingSeconds;
        int totalDurationInt = (int) totalDurationSeconds;
        int avgHours, avgMins;
        int hours = (totalDurationInt / 3600);
        int seconds = (totalDurationInt - (3600 * hours));

        int minutes = seconds / 60;
        String hoursText = null;
        if (hours > 0) {
            hoursText = hours + "";
            totalHrTxtView.setText("Hours");
        }
        if (minutes > 0) {
            if (hours == 0) {
                hoursText = minutes + "";
                totalHrTxtView.setText("Minutes");
            } else {
                hoursText = hoursText + "." + minutes;
                totalHrTxtView.setText("Hours");
            }
        } else {
            if (hours == 0) {

                hoursText = totalDurationSeconds + "";
                totalHrTxtView.setText("Seconds");
            }


        }

        totalHrText.setText(hoursText);


        // Counts whole days since the epoch by integer division of milliseconds. A first call
        // three days before today gives daysPassed 3 and dayCount 4, counting both end days. The
        // +1 keeps the divisor at 1 when the first call was today or, after the clock was set back,
        // falls after today.
        long callDays = (firstCallTime / 1000 / 60 / 60 / 24), daysPassed = (System.currentTimeMillis() / 1000 / 60 / 60 / 24) - callDays;
        long dayCount = Math.max(daysPassed, 0) + 1;
        // average talk time per day, in minutes
        int avgTotalMins = (int) ((hours * 60 + minutes) / dayCount);
        String avgText = null;
        // With 5400 s and a dayCount of 4, avgTotalMins is 90 / 4 = 22, so the average shows "22"
        // with Minutes.
        avgHours = avgTotalMins / 60;
        avgMins = (avgTotalMins - (avgHours * 60));
        // When the per-day average rounds down to zero minutes, the seconds total is divided by
        // the days instead, and the Seconds branch below shows that figure. For example, 100 s
        // over 4 days gives avgTotalMins 0 and shows "25" with Seconds.
        if (avgHours == 0 && avgMins == 0) totalDurationSeconds = totalDurationSeconds / dayCount;
        if (avgHours > 0) {
            avgText = avgHours + "";
            avgHrTxtView.setText("Hours");

        }
        if (avgMins > 0) {
            if (avgHours == 0) {
                avgText = avgMins + "";
                avgHrTxtView.setText("Minutes");
            } else {
                avgText = avgText + "." + avgMins;
                avgHrTxtView.setText("Hours");
            }
        } else {
            if (avgHours == 0) {

                avgText = totalDurationSeconds + "";
                avgHrTxtView.setText("Seconds");
            }


        }

        // Shows "0" when the first-call time is unknown (under one day after the epoch), lies in
        // the future, or is today. Otherwise it shows dayCount, so a first call three days back
        // shows 4.
        if (daysPassed < 0 || callDays == 0) {
            daysCall.setText("0");
        } else daysCall.setText((daysPassed != 0) ? dayCount + "" : "0");

        avgHrText.setText(avgText);

        String incomingText = formatDuration(incomingSeconds, totalIncomingView);
        totalIncomingMins.setText(incomingText + "");

        String outgoingText = formatDuration(outgoingSeconds, totalOutgoingView);
        totalOutgoingMins.setText(outgoingText + "");
        // formatDate and formatTime receive the millisecond value as a string. A null result
        // leaves the view's existing text in place.
        String firstTimeCalled = AppConstants.formatDate(firstCallTime + "", CallLogStaticsCall.this.getApplicationContext());
        if (firstTimeCalled != null)
            istTimeCalled.setText(firstTimeCalled);
        String firstTimeCalledTime = AppConstants.formatTime(firstCallTime + "", CallLogStaticsCall.this.getApplicationContext());

        if (firstTimeCalledTime != null)
            istTimeCalledView.setText(firstTimeCalledTime);
        String lastCallDate = AppConstants.formatDate(lastCallTime + "", CallLogStaticsCall.this.getApplicationContext());
        if (lastCallDate != null)
            lastTimeCalled.setText(lastCallDate);
        String lastCallTimeTimeFormated = AppConstants.formatTime(lastCallTime + "", CallLogStaticsCall.this.getApplicationContext());

        if (lastCallTimeTimeFormated != null)
            lastTimeCalledView.setText(lastCallTimeTimeFormated);
        String maxCallText = formatDuration(maxCallSeconds, longestCallView);
        longestCall.setText(maxCallText + "");


    }

}
