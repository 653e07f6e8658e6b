/*
 * A started service that waits for an incoming number to appear in the system call log, copies
 * that call into the app's own blocked-call store, and then stops itself. onStartCommand reads the
 * number from the intent extras, loads preferences, creates the store and registers a call-log
 * observer. Each change notification runs recordCallerInfo, which reads the newest call-log row
 * for the number. If a row is found, it saves the call's time with the contact's name and photo
 * and, if the user has enabled it, deletes that number's call-log rows. It then unregisters the
 * observer and calls stopSelf.
 */
package com.eldetec.findnow.numberfinderapp.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.eldetec.findnow.numberfinderapp.history.CallDatabase;
import com.eldetec.findnow.numberfinderapp.model.KeyValue;
import com.eldetec.findnow.numberfinderapp.utils.AnalyticsLogger;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.eldetec.findnow.numberfinderapp.utils.ContactLookup;

public class CallerBlockedInfoEntrySer extends Service {

    public static final Uri callLogUri = Uri.parse("content://call_log/calls");
    private SharedPreferences preferences;
    private CallDatabase historyStore;
    private ContentValues callValues;
    public String incomingNumber;
    /**
     * Set to this service on each start and passed to the store and the analytics call.
     */
    public static Context serviceContext;

    class CallLogObserver extends ContentObserver {

        public CallLogObserver() {
            // Passing null gives the observer no Handler, so notifications are not posted to a
            // Looper.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Any change under the call-log URI triggers a lookup; the lookup itself decides
            // whether to stop watching.
            recordCallerInfo();
        }
    }

    CallLogObserver callLogObserver = new CallLogObserver();


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {

                Bundle bundle = intent.getExtras();
                serviceContext = this;
                // notifyForDescendants is true, so changes to individual call rows under the URI
                // also fire the observer.
                getContentResolver().registerContentObserver(callLogUri, true,
                        callLogObserver);
                preferences = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext());
                historyStore = new CallDatabase(serviceContext);
                if (null != bundle) {
                    incomingNumber = bundle.getString("incoming_number");
                    // If extras exist but carry no number, the query would have nothing to match,
                    // so watching stops at once.
                    if (incomingNumber == null)
                        getContentResolver().unregisterContentObserver(callLogObserver);
                }
                AnalyticsLogger.logSelectContent(serviceContext, "CallerInfo", "CallerInfo", "CallBlocked", "InfoShown");
            } catch (Exception e) {
                if (AppConstants.DEBUG)
                    e.printStackTrace();
            }

        }
        // The system does not recreate the service after killing it, so a pending wait for the
        // call log is dropped.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // historyStore stays null if onStartCommand never ran or threw before creating it.
        if (historyStore != null) {
            if (historyStore.isOpen()) {
                historyStore.close();
            }
        }
    }

    public void recordCallerInfo() {
        try {
            if (!historyStore.isOpen())
                historyStore.open();
            Cursor cursor = getContentResolver().query(callLogUri, null,
                    "number = ?", new String[]{incomingNumber}, "date DESC");
            if (cursor != null) {
                // The row may not be written yet; the observer stays registered and the next
                // change retries.
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return;
                }

                cursor.moveToFirst();
                String callDate = cursor.getString(cursor
                        .getColumnIndex("date"));
                boolean isCallHistoryNeeded = false;
                boolean isNOHistoryNeeded = false;
                // With no stored values, saving history defaults to on and call-log deletion to
                // off.
                if (preferences != null) {
                    isCallHistoryNeeded = preferences.getBoolean("call_history",
                            true);
                    isNOHistoryNeeded = preferences.getBoolean("no_phn_history",
                            false);
                }
                if (isCallHistoryNeeded) {
                    callValues = new ContentValues();
                    callValues.put("BTIME", callDate);
                    callValues.put("BCALLTYPE", "1");
                    // When the lookup returns null, name and photo are stored as null.
                    KeyValue callerInfo = ContactLookup.findContactInfo(this, incomingNumber);
                    String name = null;
                    String image = null;
                    if (callerInfo != null) {
                        name = callerInfo.getKey();
                        image = callerInfo.getValue();
                    }

                    callValues.put("BNAME", name);
                    callValues.put("BPHOTO", image);
                    callValues.put("BNUMBER", incomingNumber);
                    historyStore.insertBlockedCall(callValues);
                }
                // The cursor is closed before the rows it read may be deleted below.
                cursor.close();
                if (isNOHistoryNeeded) {
                    getContentResolver().delete(callLogUri, "number = ?",
                            new String[]{incomingNumber});
                }
                // Only the first successful lookup is recorded for each start.
                getContentResolver().unregisterContentObserver(callLogObserver);
                stopSelf();
            }
        } catch (Exception e) {
            // Any failure also ends watching, so an error is not retried on later changes.
            getContentResolver().unregisterContentObserver(callLogObserver);
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }
}
