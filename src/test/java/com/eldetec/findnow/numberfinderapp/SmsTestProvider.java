package com.eldetec.findnow.numberfinderapp;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Telephony;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's messages (content://sms) for tests, kept as CallLogTestProvider keeps the calls. */
public class SmsTestProvider extends CallLogTestProvider {

    public static void install() {
        Robolectric.setupContentProvider(SmsTestProvider.class, "sms");
    }

    /** The host stores a message of a box (Telephony.Sms.MESSAGE_TYPE_*) to or from the address. */
    public static void addSms(String address, int type, long date) {
        ContentValues row = new ContentValues();
        row.put(Telephony.Sms.ADDRESS, address);
        row.put(Telephony.Sms.TYPE, type);
        row.put(Telephony.Sms.DATE, date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms"), row);
    }

    @Override
    public boolean onCreate() {
        table = "sms";
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER, type INTEGER)");
        return true;
    }
}
