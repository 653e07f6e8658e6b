/*
 * Checks the session first and returns early when it is not valid, so neither the views nor the
 * receiver are set up in that case. Otherwise it binds the views, shows the stored backup date and
 * count, and registers stepReceiver locally for every action in STEPS; onDestroy unregisters it.
 * Each button starts the sync service with backup_req or restore_req and shows the progress bar.
 * Each step broadcast then sets the status text, hides the bar on a job-ending step and reads the
 * stored backup details again.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.repository.AppSession;
import com.eldetec.findnow.numberfinderapp.service.ContactAndCallLogSyncService;
import com.eldetec.findnow.numberfinderapp.storage.AppPreferences;

import java.text.DateFormat;
import java.util.Date;

/**
 * The backup screen: the last backup's date and contact count, as the sync service stores them,
 * and buttons that start its backup and restore. The service's step broadcasts are shown as they
 * come. Signed out, the sign-in screen opens instead and comes back here after sign-in.
 */
public class BackUpNRestoreActivity extends AppCompatActivity implements View.OnClickListener {

    /** Set by the sync service when a job ends. */
    public static int resultCode;

    // The service's step broadcasts and the text shown for each; the last four end a job.
    private static final String[] STEPS = {"MyBackUpServicegenData", "MyBackUpServicecomData",
            "MyBackUpServiceencData", "MyBackUpServiceuploadData", "MyBackUpServiceDownData",
            "MyBackUpServicedecyData", "MyBackUpServicedcomData", "MyBackUpServiceback_done",
            "MyBackUpServiceback_fail", "MyBackUpServicerestore_done", "MyBackUpServicerestore_fail"};
    /**
     * Parallel to STEPS: the text at index i is shown for the action at index i, so both arrays
     * must keep the same order and length.
     */
    private static final int[] STEP_TEXT = {R.string.gen_backupdata, R.string.com_backupdata,
            R.string.enc_backupdata, R.string.upl_backupdata, R.string.download_backupdata,
            R.string.denc_backupdata, R.string.dcom_backupdata, R.string.backup_sucess,
            R.string.down_failed, R.string.restore_success, R.string.restore_falied};

    private TextView dateText;
    private TextView countText;
    private TextView statusText;
    private ProgressBar progressBar;

    /**
     * LocalBroadcastManager delivers on the main thread, so this receiver updates views directly.
     */
    private final BroadcastReceiver stepReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < STEPS.length; i++) {
                if (STEPS[i].equals(intent.getAction())) {
                    statusText.setText(STEP_TEXT[i]);
                    // Eleven steps minus four gives 7: indices 0 to 6 keep the bar visible, and 7
                    // to 10, from back_done through restore_fail, hide it.
                    progressBar.setVisibility(i < STEPS.length - 4 ? View.VISIBLE : View.GONE);
                }
            }
            // Read again on every broadcast so that a finished backup's new date and count appear
            // without reopening the screen.
            showLastBackup();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a valid session, the sign-in screen gets this class's name in loadClass, and
        // this screen finishes before any view exists.
        if (!AppSession.getInstanceIfCreated().hasValidSession()) {
            startActivity(new Intent(this, LoginScreenActivity.class)
                    .putExtra("loadClass", BackUpNRestoreActivity.class.getName()));
            finish();
            return;
        }
        setContentView(R.layout.activity_backup_restore);
        dateText = (TextView) findViewById(R.id.backup_date);
        countText = (TextView) findViewById(R.id.backup_count);
        statusText = (TextView) findViewById(R.id.backup_status);
        progressBar = (ProgressBar) findViewById(R.id.backup_progress);
        findViewById(R.id.backup_button).setOnClickListener(this);
        findViewById(R.id.restore_button).setOnClickListener(this);
        showLastBackup();

        IntentFilter filter = new IntentFilter();
        for (String step : STEPS) {
            filter.addAction(step);
        }
        // Local broadcasts reach only receivers in this process; the service must send its steps
        // through the same manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(stepReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stepReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, ContactAndCallLogSyncService.class);
        // Any view other than backup_button counts as restore; only these two buttons are given
        // this listener.
        intent.setAction(v.getId() == R.id.backup_button ? "backup_req" : "restore_req");
        intent.putExtra("forceStart", true);
        startService(intent);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showLastBackup() {
        AppPreferences prefs = AppPreferences.getInstance(this);
        String date = prefs.getString("backup_date");
        // With no stored date, the count text is left as the layout set it.
        if (date == null) {
            dateText.setText(R.string.no_backup_yet);
            return;
        }
        dateText.setText(getString(R.string.last_backup_date,
                DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(date)))));
        countText.setText(getString(R.string.backup_count, prefs.getString("backup_con_number")));
    }
}
