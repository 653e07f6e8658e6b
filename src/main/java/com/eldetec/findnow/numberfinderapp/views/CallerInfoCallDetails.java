/*
 * Shows the details screen for one phone number. It has an operator and location header, buttons
 * to call, text, block and open more logs, a short list of recent missed or rejected call entries,
 * and a pie chart of the stored call and SMS counts for that number. onCreate reads the number and
 * launch type from the Intent extras and finishes at once when no number is given. onResume then
 * wires the buttons and, when the list is enabled, queries the call-info table and starts a
 * CallLoadTask. That task fills loadedCalls off the main thread, copies it into recentCalls on the
 * main thread and posts message 2001; the handler for that message installs a fresh CallLogAdapter
 * and builds the chart. The shared callDb is opened in onCreate and onResume and closed in
 * onPause, onDestroy and after the chart query.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.history.CallDatabase;
import com.eldetec.findnow.numberfinderapp.history.CodeDatabase;
import com.eldetec.findnow.numberfinderapp.model.KeyValue;
import com.eldetec.findnow.numberfinderapp.utils.AnalyticsLogger;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.eldetec.findnow.numberfinderapp.utils.CarrierLogoResolver;
import com.eldetec.findnow.numberfinderapp.utils.ContactLookup;
import com.eldetec.findnow.numberfinderapp.utils.ThemeManager;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.utils.PercentFormatter;

import java.util.ArrayList;

/**
 * Registers itself as the pie chart's selection listener in loadCallDetails, so onValueSelected
 * and onNothingSelected drive the chartInfoText line under the chart.
 */
public class CallerInfoCallDetails extends AppCompatActivity implements com.github.mikephil.charting.listener.OnChartValueSelectedListener {
    /**
     * Copied from AppConstants.DEBUG. Besides gating logs, it sets the default list flag and the
     * failure result that CallLoadTask returns.
     */
    public static final boolean debugEnabled = AppConstants.DEBUG;
    /**
     * Static, so every instance of this screen shares it. onCreate clears it and reloads it from
     * the mName extra, and it feeds both the collapsed toolbar title and the header text.
     */
    private static String contactName;
    private CallDatabase callDb;
    private CodeDatabase numberDb;
    private TextView callerNumberText;
    private PieChart pieChart;
    private TextView callerInfoText;
    private ImageView numberLogo;
    private LinearLayout callButtonLayout;
    private LinearLayout smsLayout;
    private LinearLayout moreLayout;
    private LinearLayout rejectLayout;
    private RelativeLayout emptyLayout;
    private RelativeLayout missedLayout;
    private RelativeLayout pieChartLayout;
    /**
     * Cursor over the recent call-info rows. It is handed to CallLoadTask, which closes it after
     * reading.
     */
    private Cursor callInfoCursor;
    private int callType;
    private CallLogAdapter callLogAdapter;
    private ListView numbersList;
    private ArrayList<CallEntry> recentCalls;
    /**
     * Written by CallLoadTask on its worker thread. The adapter reads only recentCalls, which
     * changes on the main thread when onCallsLoaded copies this list into it.
     */
    private ArrayList<CallEntry> loadedCalls;
    private boolean showCallLog;
    /**
     * Filled from the CINMINS, COUTMINS and CMAXCALL columns in loadCallDetails. Each keeps its
     * previous value when its column is blank or not a number.
     */
    long inMinutes=0, outMinutes=0, maxCallDuration=0 ;
    private String extraText=null;
    private LinearLayout adLayout,bannerAdLayout;
    private CardView adCard;
    private Context appContext;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * One color per pie slice, in the same order as callTypeLabels and the chart entry indexes 0
     * to 5.
     */
    public static int[] chartColors = {
            Color.rgb(255, 87, 34), Color.rgb(67, 160, 71),Color.rgb(30, 136, 229),
            Color.rgb(213, 0, 0),  Color.rgb(123, 31, 162),
            Color.rgb(240, 98, 146)
    };
    int dialledCount=0;
    /**
     * Created during construction on the main thread, so messages are handled there. Message 2001
     * is sent by CallLoadTask once the recent rows are copied, and it rebuilds the list adapter
     * and the chart; other codes are ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2001:
                    refreshCallLog();
                    break;
            }
        }
    };
    /**
     * Call timestamps parsed from the CISTCALL and CLASTCALL columns. Each stays zero until a row
     * supplies a value that parses.
     */
    long firstCallTime = 0;
    long lastCallTime = 0;
    int missedCount=0;
    /**
     * The index order matches the x-index of each chart entry, so onValueSelected can find a
     * slice's label with e.getXIndex().
     */
    protected String[] callTypeLabels = {
            "Missed Call",
            "Received Call",
            "Dialled Call",
            "Rejected Call",
            "SMS Sent",
            "SMS Received"
    };
    int receivedCount =0;
    int smsReceived =0;
    int rejectedCount=0;
    int smsSent =0;
    private TextView chartInfoText;
    /**
     * Recomputed in updatePieChart: totalCalls sums the four call counts and totalSms the two SMS
     * counts, and both feed the chart's center text.
     */
    private int totalCalls;
    private int totalSms;
    /**
     * The number this screen is about, taken from the statusnumber extra. onCreate finishes the
     * activity when it is missing.
     */
    private String statusNumber=null;
    private String resumedNumber=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.initialize(getApplicationContext());
        // fills the operator-logo map that the header and the rows read
        CarrierLogoResolver.getInstance();
        setContentView(R.layout.layout);
        appContext = getApplicationContext();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppBarLayout appBarLayout=(AppBarLayout)findViewById(R.id.appbar);
        appBarLayout.setBackgroundColor(ThemeManager.primaryColor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(ThemeManager.primaryColor);
        TextView morebtn = (TextView) findViewById(R.id.button_more);
        morebtn.setBackgroundResource(AppConstants.BUTTON_BACKGROUND);

        adCard = (CardView) findViewById(R.id.mAdLayout);
        adLayout = (LinearLayout) findViewById(R.id.google_add);
        bannerAdLayout = (LinearLayout) findViewById(R.id.google_banner_add);

        callerInfoText = (TextView) findViewById(R.id.callerdetails);
        numberLogo = (ImageView) findViewById(R.id.numberlogo);
        AppConstants.activityCount = 0;
        // Both databases are opened only if they are not already open. callDb is later closed by
        // loadCallDetails and onPause and reopened in onResume.
        callDb = new CallDatabase(getApplicationContext());
		numberDb=new CodeDatabase(getApplicationContext());
		if (!numberDb.isOpen())
			numberDb.open();
		if (!callDb.isOpen())
			callDb.open();
		if (debugEnabled)
		  Log.v("CallerInfoCallDetails", "On Creat prepareDataBase() and initView()called ");
		applyStatusBarColor();
		
		statusNumber = null;
		contactName=null;
		// Extras read here and below: statusnumber (required), mName, callType (-14 when absent),
		// callOp and callLoc.
		statusNumber = getIntent().getStringExtra("statusnumber");
		contactName= getIntent().getStringExtra("mName");
        setupToolbar();
        callerNumberText = (TextView) findViewById(R.id.callernumber);
        callType = getIntent().getIntExtra("callType", -14);
        String operator = getIntent().getStringExtra("callOp");
        // A missing callOp or callLoc extra is concatenated as the text null; with both absent the
        // line reads "null - null".
        callerInfoText.setText(operator + " - " + getIntent().getStringExtra("callLoc"));
        numbersList = (ListView) findViewById(R.id.list_numbers);
		
        // Calling finish inside onCreate leads straight to onDestroy, so onResume and its list
        // setup do not run for a launch without a number.
        if (statusNumber == null) {
			finish();
			return;
		} else {
			callerNumberText.setText(statusNumber);
			// With no operator extra, the logo keeps whatever the layout defines. An operator with
			// no known logo makes the resolver return -1, which selects the generic phone icon.
			if (operator != null) {
				int res = CarrierLogoResolver.getLogoResId(operator);
                if (res != -1) {
                    numberLogo.setImageResource(res);
                } else {
                    numberLogo.setImageResource(R.drawable.phone_icon);
                }
            }
        }
		// Default for the list flag; the branches below set it again for each launch type.
		showCallLog = debugEnabled;
        TextView headingText=(TextView)findViewById(R.id.jeading_number);
        TextView chartDetail=(TextView)findViewById(R.id.chart_details);
        chartDetail.setTextColor(AppConstants.textColor);
        headingText.setTextColor(AppConstants.textColor);
		// callType 10 and 20 are the missed and rejected launches logged below, and both enable
		// the recent list. Any other value, including the -14 default, hides the heading and
		// leaves the list flag at the debug setting.
		if (callType == 10) {
			headingText.setText(R.string.recent_missed);
			showCallLog = true;
            CallerIdApplication.getInstance().logEvent("Notification","Launch", "Missed");
		} else if (callType == 20) {
			headingText.setText(R.string.recent_reject);
			showCallLog = true;
            CallerIdApplication.getInstance().logEvent("Notification","Launch", "Rejected");
		}
        else {
			headingText.setVisibility(View.INVISIBLE);
			showCallLog = debugEnabled;
				
		}

        // Passes the number to CallLogStaticsCall inside a nested Bundle under nextdata, not as a
        // direct extra.
        morebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(), CallLogStaticsCall.class);
                Bundle arg = new Bundle();
                arg.putString("statusnumber", statusNumber);
                intent.putExtra("nextdata", arg);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows a title only while the app bar is fully collapsed: the contact name if one was passed,
     * otherwise the number. A single space, not an empty string, serves as the blank title.
     */
    private void setupToolbar() {
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(" ");
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean titleShown = debugEnabled;
            int scrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read on the first callback and then cached in the listener.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range, so the
                // sum is zero exactly when collapsed. With a range of 300, an offset of -300 shows
                // the title.
                if (scrollRange + verticalOffset == 0) {
                    if(contactName != null) {
                        collapsingToolbar.setTitle(contactName);
                    } else {
                        collapsingToolbar.setTitle(statusNumber);
                    }
                    titleShown = true;
                } else if (titleShown) {
                    collapsingToolbar.setTitle(" ");
                    titleShown = debugEnabled;
                }
            }
        });
    }
    /**
     * Builds six slices, one per type in callTypeLabels order, from the counts that
     * loadCallDetails stored; numberOfTypes is not read. A non-zero count becomes
     * count*range+range/6, and a zero count stays 0 with an empty label, so empty types take no
     * area and show no name. With range 100 and three missed calls the slice value is 316.67;
     * because the chart uses percent values, the slice shows its share of the summed values.
     */
    private void updatePieChart(int numberOfTypes,float range)
    {
        ArrayList<com.github.mikephil.charting.data.Entry> entries = new ArrayList<com.github.mikephil.charting.data.Entry>();
        // The totals use the raw counts, not the offset slice values, so the center text shows
        // real numbers.
        totalCalls = missedCount + receivedCount + dialledCount + rejectedCount;
        totalSms = smsSent + smsReceived;
        if(missedCount != 0)
            entries.add(new com.github.mikephil.charting.data.Entry(missedCount*range+(range/6), 0));
        else
            entries.add(new com.github.mikephil.charting.data.Entry(0F, 0));
        if(receivedCount != 0)
            entries.add(new com.github.mikephil.charting.data.Entry(receivedCount*range+(range/6), 1));
        else
            entries.add(new com.github.mikephil.charting.data.Entry(0F, 1));
        if(dialledCount != 0)
            entries.add(new com.github.mikephil.charting.data.Entry(dialledCount*range+(range/6), 2));
        else
            entries.add(new com.github.mikephil.charting.data.Entry(0F, 2));
        if(rejectedCount != 0)
            entries.add(new com.github.mikephil.charting.data.Entry(rejectedCount*range+(range/6), 3));
        else
            entries.add(new com.github.mikephil.charting.data.Entry(0F, 3));
        if(smsSent != 0)
            entries.add(new com.github.mikephil.charting.data.Entry(smsSent*range+(range/6), 4));
        else
            entries.add(new com.github.mikephil.charting.data.Entry(0F, 4));
        if(smsReceived != 0)
            entries.add(new com.github.mikephil.charting.data.Entry(smsReceived*range+(range/6), 5));
        else
            entries.add(new com.github.mikephil.charting.data.Entry(0F, 5));
        ArrayList<String> labels = new ArrayList<String>();
        if(missedCount != 0)
            labels.add(callTypeLabels[0]);
        else
            labels.add("");
        if(receivedCount != 0)
            labels.add(callTypeLabels[1]);
        else
            labels.add("");
        if(dialledCount != 0)
            labels.add(callTypeLabels[2]);
        else
            labels.add("");
        if(rejectedCount != 0)
            labels.add(callTypeLabels[3]);
        else
            labels.add("");
        if(smsSent != 0)
            labels.add(callTypeLabels[4]);
        else
            labels.add("");
        if(smsReceived != 0)
            labels.add(callTypeLabels[5]);
        else
            labels.add("");
        com.github.mikephil.charting.data.PieDataSet dataSet = new com.github.mikephil.charting.data.PieDataSet(entries, "");
        dataSet.setSliceSpace(3.0F);
        // The six chartColors are applied in slice order, so slice i uses chartColors[i].
        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (int c : chartColors) {
            colors.add(c);
        }
        dataSet.setColors(colors);
        // Labels and entries are paired by position, so both lists must keep the same six-item
        // order.
        PieData data = new PieData(labels, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(10.0F);
        data.setValueTextColor(Color.BLACK);
        pieChart.setData(data);
        // Clears any highlighted slice so a selection does not carry over to the new data.
        pieChart.highlightValues((com.github.mikephil.charting.utils.Highlight[]) null);
        pieChart.setCenterText(totalCalls+"  Calls \n "+totalSms+" SMS ");
        pieChart.invalidate();
    }
    /**
     * Reads the calldetail rows for statusNumber. Each row overwrites the counts rather than
     * adding to them, so the last row's values are kept. With no rows, the chart area is hidden
     * and the chart is not built; otherwise the cursor and callDb are closed and the chart is
     * filled and animated.
     */
    private void loadCallDetails()
    {
        // Only the four call counts are reset here. The SMS counts and time fields keep earlier
        // values until a row replaces them.
        missedCount=0;
        receivedCount =0;
        dialledCount=0;
        rejectedCount=0;
        Cursor callCursor=null,appCursor=null;
        appCursor =callDb.query("calldetail", "NUMBER = ? ", statusNumber );
        // pieChartLayout must already be bound here; setupButtonsAndList binds it in onResume
        // before any task can reach this method.
        if ( appCursor == null ||appCursor.getCount() == 0)
            pieChartLayout.setVisibility(View.GONE);
        else {
            pieChartLayout.setVisibility(View.VISIBLE);
            callCursor=appCursor;
            if (callCursor != null && callCursor.moveToFirst()) {
                do {
                    // A failure here, such as a missing column, abandons the rest of that row.
                    // Counts already read are kept and the loop moves on to the next row.
                    try {
                        String callername=callCursor.getString(callCursor.getColumnIndexOrThrow("NAME"));
                        dialledCount=callCursor.getInt(callCursor.getColumnIndexOrThrow("CDAILNO"));
                        missedCount=callCursor.getInt(callCursor.getColumnIndexOrThrow("CMISSNO"));
                        receivedCount=callCursor.getInt(callCursor.getColumnIndexOrThrow("CRECVNO"));
                        rejectedCount=callCursor.getInt(callCursor.getColumnIndexOrThrow("DISCALLS"));
                        // Each text column is parsed in its own try, so one bad value (for example
                        // "abc" in CINMINS) leaves only that field unchanged. The null and empty
                        // checks skip blank cells before parsing.
                        try {
                            String cinMin = callCursor.getString(callCursor.getColumnIndexOrThrow("CINMINS"));
                            if (cinMin != null && !cinMin.isEmpty() && !cinMin.equals(""))
                                inMinutes =Long.parseLong(cinMin);
                        } catch (Exception e) {
                        }
                        try{
                            String coutMins = callCursor.getString(callCursor.getColumnIndexOrThrow("COUTMINS"));
                            if (coutMins != null && !coutMins.isEmpty() && !coutMins.equals(""))
                                outMinutes = Long.parseLong(coutMins);
                        } catch (Exception e) {
                        }
                        try {
                            String cLastCall = callCursor.getString(callCursor.getColumnIndexOrThrow("CLASTCALL"));
                            if (cLastCall != null && !cLastCall.isEmpty() && !cLastCall.equals(""))
                                lastCallTime = Long.parseLong(cLastCall);
                        } catch (Exception e) {
                        }
                        try {
                            String cFirstCall = callCursor.getString(callCursor.getColumnIndexOrThrow("CISTCALL"));
                            if (cFirstCall != null && !cFirstCall.isEmpty() && !cFirstCall.equals(""))
                                firstCallTime = Long.parseLong(cFirstCall);
                        } catch (Exception e) {
                        }

                        try {
                            String cMaxCallTime = callCursor.getString(callCursor.getColumnIndexOrThrow("CMAXCALL"));
                            if (cMaxCallTime != null && !cMaxCallTime.isEmpty() && !cMaxCallTime.equals(""))
                                maxCallDuration = Long.parseLong(cMaxCallTime);
                        } catch (Exception e) {
                        }
                        smsReceived=callCursor.getInt(callCursor.getColumnIndexOrThrow("SMSREC"));
                        smsSent=callCursor.getInt(callCursor.getColumnIndexOrThrow("SMSSEN"));
                    } catch (Exception e) {
                        if (AppConstants.DEBUG)
                            e.printStackTrace();
                    }
                } while (callCursor.moveToNext());
            }
            if(callCursor != null) callCursor.close();
            // callDb is closed after this query; onResume reopens it before the next list query.
            if(callDb.isOpen())
                callDb.close();

            pieChart.setOnChartValueSelectedListener(this);
            // Six slice types with range 100, the scale that onValueSelected assumes when it turns
            // a slice value back into a count.
            updatePieChart(6, 100F);
            pieChart.animateXY(1500, 1500);
            com.github.mikephil.charting.components.Legend legend = pieChart.getLegend();
            legend.setPosition(com.github.mikephil.charting.components.Legend.LegendPosition.RIGHT_OF_CHART);
            legend.setXEntrySpace(7f);
            legend.setYEntrySpace(5f);
        }
    }

    /**
     * Turns the selected slice back into a count by subtracting 16 (range/6 for range 100, rounded
     * down) and dividing by 100. For three missed calls, (316.67-16)/100 = 3.0067, which rounds to
     * 3 and is shown as "Missed Call::3".
     */
    @Override
    public void onValueSelected(com.github.mikephil.charting.data.Entry e, int dataSetIndex, com.github.mikephil.charting.utils.Highlight h) {
        // A null entry is ignored, so the info line keeps its last text.
        if (e == null)
            return;
        if (AppConstants.DEBUG)
            Log.i("VAL SELECTED",
                    "Value: " + e.getVal() + ", xIndex: " + e.getXIndex()
                            + ", DataSet index: " + dataSetIndex);
        chartInfoText.setText(callTypeLabels[e.getXIndex()]+"::"+(Math.round((e.getVal()-16)/(100F)))+"");
    }

    /**
     * Clears the slice info line when the selection is removed.
     */
    @Override
    public void onNothingSelected() {
        if (AppConstants.DEBUG)
            Log.i("PieChart", "nothing selected");
        chartInfoText.setText("");

    }
        /**
         * On Lollipop and later, tints the status bar with the theme's dark primary color. The
         * system-bar-background flag is required for setStatusBarColor to take effect, and the
         * translucent flag is cleared so it does not override the color. On older versions nothing
         * changes, and any failure is only printed in debug builds.
         */
        public void applyStatusBarColor() {
                try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                final Window window = this.getWindow();
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                window.setStatusBarColor(ThemeManager.darkPrimaryColor);
                        }
                } catch (Exception e) {
                        if (AppConstants.DEBUG)
                                e.printStackTrace();

                }
        }
		/**
		 * The toolbar's up arrow, enabled in onCreate, closes this screen after reporting the user
		 * action.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
				int itemId = item.getItemId();
				if (itemId == android.R.id.home) {
						AppConstants.onUserAction();
						finish();
						return true;
				}
				return super.onOptionsItemSelected(item);
		}

		/**
		 * Reapplies the theme colors on every resume and reopens callDb if onPause or
		 * loadCallDetails closed it. It then rebuilds the buttons, list and chart through
		 * setupButtonsAndList, so each return to the screen queries the data again.
		 */
		@Override
		protected void onResume() {
				super.onResume();
				RelativeLayout topLayout=(RelativeLayout)findViewById(R.id.number_details);
				topLayout.setBackgroundColor(ThemeManager.primaryColor);
				LinearLayout chartLayout=(LinearLayout)findViewById(R.id.layout3);
				collapsingToolbar.setBackgroundColor(ThemeManager.primaryColor);
                collapsingToolbar.setContentScrimColor(ThemeManager.primaryColor);
                resumedNumber=statusNumber;
				// This must come before setupButtonsAndList, whose list query uses callDb
				// directly.
				if (callDb != null && !callDb.isOpen()) {
					callDb.open();
				}
					// The header shows the contact name when one was passed and is non-empty;
					// otherwise it shows the number.
					if(contactName!=null&&!contactName.isEmpty()) {
						callerNumberText.setText(""+contactName);
					}

					else
						callerNumberText.setText(""+statusNumber);
								setupButtonsAndList();
        }

        /**
         * Binds the action buttons and chart view, sets the chart options, then chooses between
         * the recent-calls list and the empty message. It runs on every resume, so listeners and
         * chart settings are set again each time.
         */
        private void setupButtonsAndList() {
                emptyLayout = (RelativeLayout) findViewById(R.id.emptylayout);
                missedLayout = (RelativeLayout) findViewById(R.id.call_missed_lay);
                callButtonLayout = (LinearLayout) findViewById(R.id.call_number);
                smsLayout = (LinearLayout) findViewById(R.id.sms_number);
                moreLayout = (LinearLayout) findViewById(R.id.more_number);
                rejectLayout = (LinearLayout) findViewById(R.id.reject_number);
                // pieChartLayout and pieChart are bound here, before any CallLoadTask can reach
                // loadCallDetails, which uses both.
                pieChartLayout= (RelativeLayout)findViewById(R.id.pie_chartlayout);
                pieChart=(PieChart)findViewById(R.id.chart1);
                chartInfoText = (TextView) findViewById(R.id.chart_info);
                // Percent mode makes each slice show its share of the summed slice values rather
                // than the raw value.
                pieChart.setUsePercentValues(true);
                pieChart.setHoleColor(Color.WHITE);
                pieChart.setDescription("");
                pieChart.setDrawCenterText(true);
                pieChart.setDrawHoleEnabled(true);
                pieChart.setRotationAngle(0F);
                pieChart.setRotationEnabled(true);
                // Stores the number through insertBlocked, with the contact name when the lookup
                // finds one, on a separate CallDatabase opened and closed within the click. If
                // that instance reports it is already open, nothing is stored and no toast
                // appears.
                rejectLayout.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View arg0) {
                                AppConstants.onUserAction();
                                CallDatabase blockDb = new CallDatabase(appContext);
                                if (blockDb != null && !blockDb.isOpen()) {
                                        blockDb.open();
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("BNUMBER", statusNumber);
                                        KeyValue contact = ContactLookup.findContactInfo(appContext, statusNumber);
                                        // The contact's key is used as the display name. With no
                                        // contact found, the BNAME column is left out.
                                        String name= contact != null ? contact.getKey() : null;
                                        if(name!=null)
                                                contentValues.put("BNAME",name);
                                        blockDb.insertBlocked(contentValues);
                                        Toast.makeText(appContext,"Contact Blocked :)", Toast.LENGTH_LONG).show();
                                        if (blockDb != null && blockDb.isOpen())
                                                blockDb.close();
                                }
                        }
                });

                // ACTION_CALL places the call directly and needs the CALL_PHONE permission.
                // Without it, the SecurityException is swallowed and the tap does nothing. The
                // analytics event is logged before the start attempt, so it is recorded even when
                // the call does not start.
                callButtonLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                                AppConstants.onUserAction();
                                try {
                                        Intent call = new Intent(Intent.ACTION_CALL);
                                        call.setData(Uri.parse("tel:" + statusNumber));
                                        AnalyticsLogger.logSelectContent(appContext,"Call","Call","OutGoing","Noti");
                                        startActivity(call);
                                } catch (SecurityException ex) {
                                }
                        }

                });
                // The first attempt opens the messaging screen by MIME type, with the number in
                // the address extra. Any exception from it leads to the fallback below.
                smsLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                                AppConstants.onUserAction();
                                try {

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.putExtra("address", statusNumber);
                                        intent.setType("vnd.android-dir/mms-sms");
                                        startActivity(intent);

                                } catch (Exception e) {
                                        // If nothing takes the first intent, an smsto: address
                                        // with the encoded number is opened. It is aimed at the
                                        // default SMS app when one is set, and
                                        // getDefaultSmsPackage requires API 19. With no
                                        // messaging app at all, the tap does nothing.
                                        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
                                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(statusNumber.toString())));
                                        if (defaultSmsPackageName != null)
                                                sendIntent.setPackage(defaultSmsPackageName);
                                        try {
                                                startActivity(sendIntent);
                                        } catch (ActivityNotFoundException ex) {
                                        }
                                }
                        }

                });
                // Opens CallerInfoNumLogs with the number under the extra name number.
                moreLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                                Intent intent = new Intent(CallerInfoCallDetails.this, CallerInfoNumLogs.class);
                                intent.putExtra("number", statusNumber);
                                startActivity(intent);
                        }
                });
                // The list is shown for missed or rejected launches, or in any launch when debug
                // is on. Otherwise only the empty message is shown.
                if (showCallLog) {
                        emptyLayout.setVisibility(View.INVISIBLE);
                        missedLayout.setVisibility(View.VISIBLE);
                        String selection = null;
                        // The selection filters only on CALLTYPE, not on this screen's number, so
                        // the list holds recent entries of that kind from any caller. Launch type
                        // 10 picks types 3 and 4; anything else picks 5 and 6.
                        if (callType == 10)
                                selection = "CALLTYPE = 3 OR CALLTYPE = 4";
                        else
                                selection = "CALLTYPE = 5 OR CALLTYPE = 6";
                        callInfoCursor = callDb.query("callinfotable", selection, null, "PLACENAME DESC", "4");

                        // Both lists are recreated here before the task starts, because the task
                        // clears and fills loadedCalls and onCallsLoaded copies it into
                        // recentCalls. The task closes the cursor after reading; here it is closed
                        // only on the empty path.
                        if (callInfoCursor != null && callInfoCursor.getCount() > 0) {
                                recentCalls = new ArrayList<CallEntry>();
                                loadedCalls = new ArrayList<CallEntry>();
                                new CallLoadTask(this, callInfoCursor).execute();
                        } else {
                                // The message follows the launch type: 10 gives the no-missed
                                // text, anything else the no-rejected text.
                                TextView msg = (TextView) findViewById(R.id.textdesc);
                                if (callType == 10)
                                        msg.setText(R.string.no_missed);
                                else
                                        msg.setText(R.string.no_rej);
                                emptyLayout.setVisibility(View.VISIBLE);
                                missedLayout.setVisibility(View.INVISIBLE);
                                if (callInfoCursor != null)
                                        callInfoCursor.close();
                        }
                } else {
                        // Without the list flag, the empty message is shown and no task runs, so
                        // refreshCallLog and the chart are not reached on this path.
                        TextView msg = (TextView) findViewById(R.id.textdesc);
                        if (callType == 10)
                                msg.setText(R.string.no_missed);
                        else
                                msg.setText(R.string.no_rej);
                        emptyLayout.setVisibility(View.VISIBLE);
                        missedLayout.setVisibility(View.INVISIBLE);
                }
        }
        /**
         * Reached only from message 2001 after a CallLoadTask finishes. It installs a new adapter
         * over recentCalls and then builds the chart, so the chart appears only after a non-empty
         * recent-calls query.
         */
        private void refreshCallLog() {
                callLogAdapter = new CallLogAdapter(this.getApplicationContext());
                numbersList.setAdapter(callLogAdapter);
                loadCallDetails();
        }


        /**
         * Closes callDb whenever the screen leaves the foreground; onResume reopens it.
         */
        @Override
        protected void onPause() {
                if (callDb != null && callDb.isOpen()) {
                        callDb.close();
                }

                super.onPause();
        }

        /**
         * numberDb, opened in onCreate, is closed only here.
         */
        @Override
        protected void onDestroy() {
                super.onDestroy();
                if (callDb != null && callDb.isOpen()) {
                        callDb.close();
                }
                if (numberDb != null)
                        numberDb.close();
        }

        /**
         * Plain holder for one call-info row; the adapter reads its fields directly, and finalize
         * only drops the field references.
         */
        private class CallEntry {
                String number, placeName, name, time, operator, location;

                @Override
                protected void finalize() throws Throwable {
                        super.finalize();
                        name = null;
                        number = null;
                        placeName = null;
                        time = null;
                        operator = null;
                        location = null;

                }
        }

        /**
         * Reads the call-info cursor off the main thread into loadedCalls. When it completes, it
         * copies the rows into recentCalls and posts message 2001. An AsyncTask instance can be
         * executed only once, so setupButtonsAndList creates a new one on each resume.
         */
        public class CallLoadTask extends AsyncTask<String, Integer, Boolean> {
                private Cursor cursor = null;
                private Activity activity;
                private Context context;
                private CallDatabase database;

                @Override
                protected void onPreExecute() {

                }

                @Override
                protected Boolean doInBackground(String... args) {
                        return loadRecentCalls(args);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                        onCallsLoaded(result);
                }

                /**
                 * The activity also serves as the context for the CallDatabase opened in
                 * loadRecentCalls.
                 */
                public CallLoadTask(Activity act, Cursor c) {
                        super();
                        activity = act;
                        context = this.activity;
                        cursor = c;
                }

                /**
                 * runOnUiThread runs the copy at once because onPostExecute is already on the main
                 * thread, so recentCalls is filled before message 2001 is queued. On the very
                 * first load callLogAdapter is still null and the notify is skipped;
                 * refreshCallLog then attaches an adapter that sees the copied rows.
                 */
                protected void onCallsLoaded(Boolean result) {
                        runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                        recentCalls.clear();
                                        recentCalls.addAll(loadedCalls);
                                        if (callLogAdapter != null && numbersList != null) {
                                                callLogAdapter.notifyDataSetChanged();
                                                numbersList.invalidateViews();
                                        }

                                }
                        });
                        messageHandler.sendEmptyMessage(2001);
                }

                // Skips the first row and collects the following rows up to index 12.
                protected Boolean loadRecentCalls(String... args) {

                        // An exception, such as a missing column, stops the read and leaves
                        // loadedCalls with the rows gathered so far. The result is then false
                        // unless debug is on.
                        boolean success = true;
                        CallEntry recentCall;
                        try {
                                database = new CallDatabase(context);
                                if (database != null && !database.isOpen()) {
                                        database.open();
                                }
                                loadedCalls.clear();
                                int i = 0;
                                if (cursor.moveToFirst()) {
                                        do {
                                                // i counts rows from 0. For a cursor of 4 rows,
                                                // entries come from rows 1, 2 and 3, giving 3 list
                                                // items; a larger cursor yields at most 12.
                                                if (i != 0) {
                                                        recentCall = new CallEntry();
                                                        recentCall.number = cursor.getString(cursor.getColumnIndexOrThrow("NUMBER"));
                                                        recentCall.operator = cursor.getString(cursor.getColumnIndexOrThrow("log_operator"));
                                                        recentCall.location = cursor.getString(cursor.getColumnIndexOrThrow("log_loc"));
                                                        recentCall.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                                                        recentCall.number = cursor.getString(cursor.getColumnIndexOrThrow("NUMBER"));
                                                        recentCall.placeName = cursor.getString(cursor.getColumnIndexOrThrow("PLACENAME"));
                                                        recentCall.time = cursor.getString(cursor.getColumnIndexOrThrow("TIME"));
                                                        loadedCalls.add(recentCall);
                                                        if (i == 12)
                                                                break;
                                                }
                                                i++;

                                        } while (cursor.moveToNext());
                                        // The cursor is closed after the loop, including after the
                                        // early break at row 12.
                                        cursor.close();
                                }

                                if (database.isOpen()) {
                                        database.close();
                                }
                        } catch (Exception e) {
                                success = debugEnabled;
                        }
                        return success;
                }

        }

        /**
         * Displays recentCalls. Both the item and the item id are the row position, so callers get
         * the index rather than the CallEntry.
         */
        private class CallLogAdapter extends BaseAdapter {

                String currentNumber = null;
                private LayoutInflater inflater;

                public CallLogAdapter(Context context) {

                        inflater = LayoutInflater.from(context);
                }

                @Override
                public int getCount() {
                        return recentCalls.size();
                }

                @Override
                public Object getItem(int arg0) {
                        return arg0;
                }

                @Override
                public long getItemId(int arg0) {
                        return arg0;
                }


                @Override
                public View getView(final int position, View convertView, final ViewGroup parent) {
                        ViewHolder holder = null;

                        // A row view is inflated only when none is recycled. Recycled rows reuse
                        // the views cached in their tag, so the tag must be set on every new view.
                        if (convertView == null) {
                                convertView = inflater.inflate(R.layout.missed_layout_item, null);
                                holder = new ViewHolder();
                                holder.numberView = (TextView) convertView.findViewById(R.id.callerNumber);
                                holder.dateView = (TextView) convertView.findViewById(R.id.calldate);
                                holder.typeIcon = (ImageView) convertView.findViewById(R.id.callType);
                                holder.locationView = (TextView) convertView.findViewById(R.id.calllocation);
                                holder.operatorIcon = (ImageView) convertView.findViewById(R.id.operatorlogo);

                                convertView.setTag(holder);
                        } else {
                                holder = (ViewHolder) convertView.getTag();
                        }
                        // The call-type icon is hidden on every row, whether recycled or new.
                        holder.typeIcon.setVisibility(View.INVISIBLE);
                        try {
                                CallEntry call = recentCalls.get(position);

                                String name = call.name;
                                // currentNumber is a single adapter field overwritten for each row
                                // drawn, so it holds the number of the last row bound.
                                currentNumber = call.number;
                                String placeName = call.placeName;
                                String time = call.time;
                                String loc = call.location;
                                String operator = call.operator;

                                holder.operatorIcon.setTag(currentNumber);

                                // The PLACENAME value is passed through AppConstants.formatDate
                                // and shown as the row's date text.
                                placeName = AppConstants.formatDate(placeName, getApplicationContext());

                                // A stored name is preferred; a null name falls back to the
                                // number.
                                if (name != null) {
                                        holder.numberView.setText(name);
                                } else {
                                        holder.numberView.setText(currentNumber);
                                }

                                holder.dateView.setText(placeName);

                                // Same logo rule as the header: -1 from the resolver selects the
                                // generic phone icon.
                                if (operator != null) {
                                        int res = CarrierLogoResolver.getLogoResId(operator);
                                        if (res != -1) {
                                                holder.operatorIcon.setImageResource(res);
                                        } else {
                                                holder.operatorIcon.setImageResource(R.drawable.phone_icon);
                                        }
                                }
                                holder.locationView.setText(loc);
                                holder.operatorIcon.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {

                                        }
                                });
                                return convertView;
                        } catch (Exception e) {
                                if (AppConstants.DEBUG)
                                        e.printStackTrace();
                        }
                        return null;
                }

                /**
                 * Caches the five child views, which are found once per inflated row.
                 */
                class ViewHolder {
                        TextView numberView;
                        TextView dateView;
                        ImageView typeIcon;
                        TextView locationView;
                        ImageView operatorIcon;
                }
        }
}
