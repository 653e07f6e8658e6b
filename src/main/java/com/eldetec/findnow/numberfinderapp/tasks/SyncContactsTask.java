/*
 * onPreExecute shows the dialog on the UI thread. doInBackground clears contactTable and inserts
 * one row per phone number, with NumberLocator's operator and place, publishing a count after each
 * row. onPostExecute dismisses the dialog and sends onSynced only on success. The phone query is
 * sorted by display name, so rows are inserted in that order. The cursor and the database are
 * closed in finally whatever the outcome.
 */
package com.eldetec.findnow.numberfinderapp.tasks;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentActivity;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.history.CallDatabase;
import com.eldetec.findnow.numberfinderapp.model.NamePair;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.eldetec.findnow.numberfinderapp.utils.NumberLocator;

/**
 * Replaces the app's copy of the contacts (contactTable) with the phone's contacts: one row per
 * phone number, with its type and the operator and place NumberLocator finds for it. A progress
 * dialog counts the numbers; when the copy is made, onSynced is sent (the contacts tab reloads).
 */
public class SyncContactsTask extends AsyncTask<Void, Integer, Boolean> {

    private final FragmentActivity activity;
    private final ProgressDialog progressDialog;
    /**
     * A Message built by the caller for its own handler; it is sent at most once, when
     * doInBackground returns true.
     */
    private final Message onSynced;

    public SyncContactsTask(FragmentActivity activity, Message onSynced) {
        this.activity = activity;
        this.onSynced = onSynced;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.analyze);
        // Not cancelable, so the user cannot dismiss the dialog while the copy is being made.
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Cursor phones = null;
        CallDatabase database = new CallDatabase(activity.getApplicationContext());
        try {
            phones = activity.getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.PHOTO_URI},
                    null, null, Phone.DISPLAY_NAME + " ASC");
            // A null cursor ends the task as failed before the table is touched.
            if (phones == null) {
                return false;
            }
            database.open();
            // Every earlier row is removed before any insert, so after a full pass the table holds
            // only this pass's rows.
            database.delete("contactTable", null, null);
            int done = 0;
            // Sets the bar's maximum to the number count before the first row. Example: 40 numbers
            // publish (0, 40), then (1, 40) through (40, 40).
            publishProgress(0, phones.getCount());
            while (phones.moveToNext()) {
                String number = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                // The lookup runs once per number on the background thread, so a long contact list
                // does not block the UI.
                NamePair place = NumberLocator.lookupNumber(number, activity);
                ContentValues row = new ContentValues();
                row.put("contact_association", phones.getString(phones.getColumnIndex(Phone.CONTACT_ID)));
                row.put("contact_name", phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME)));
                row.put("contact_number", number);
                row.put("contact_type", phones.getString(phones.getColumnIndex(Phone.TYPE)));
                row.put("contact_photo", phones.getString(phones.getColumnIndex(Phone.PHOTO_URI)));
                row.put("contact_operator", place.getSecond());
                row.put("contact_loc", place.getFirst());
                database.insert("contactTable", row);
                publishProgress(++done, phones.getCount());
            }
            return true;
        } catch (Exception e) {
            // without READ_CONTACTS the copy is left as it was
            if (AppConstants.DEBUG) {
                e.printStackTrace();
            }
            return false;
        } finally {
            if (phones != null) {
                phones.close();
            }
            if (database.isOpen()) {
                database.close();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the count done and values[1] the total; the maximum is set first so that
        // the progress fits within it.
        progressDialog.setMax(values[1]);
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean synced) {
        // Dismissing only while the activity is alive and the dialog is showing avoids touching a
        // window that is going away.
        if (!activity.isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (synced) {
            onSynced.sendToTarget();
        }
    }
}
