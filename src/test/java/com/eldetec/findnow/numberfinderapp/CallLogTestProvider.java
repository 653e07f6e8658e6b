/*
 * Stands in for the system call log. An in-memory SQLite table "calls" is registered under
 * CallLog.AUTHORITY by install(). addCall inserts rows through the application's ContentResolver,
 * so each insert notifies observers of the URI. Queries and updates go straight to the table.
 * Delete throws SecurityException unless the app holds WRITE_CALL_LOG.
 */
package com.eldetec.findnow.numberfinderapp;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's call log (content://call_log/calls) for tests: rows in memory; inserts notify. */
public class CallLogTestProvider extends ContentProvider {

    /**
     * These fields are protected so a subclass can point table elsewhere. The delete permission
     * check applies only while table is "calls".
     */
    protected SQLiteDatabase db;
    protected String table = "calls";

    /**
     * install must run before the code under test queries the call log, or the resolver has no
     * provider for that authority.
     */
    public static void install() {
        Robolectric.setupContentProvider(CallLogTestProvider.class, CallLog.AUTHORITY);
    }

    /** The host writes a finished call into its log. */
    public static void addCall(String number, int type, long duration) {
        // The call is dated at the current time.
        addCall(number, type, duration, System.currentTimeMillis());
    }

    public static void addCall(String number, int type, long duration, long date) {
        ContentValues row = new ContentValues();
        row.put("number", number);
        row.put("type", type);
        row.put("duration", duration);
        row.put("date", date);
        // The row goes through the resolver rather than straight into the database, so insert's
        // notifyChange reaches any registered observers.
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
    }

    @Override
    public boolean onCreate() {
        // create(null) opens an in-memory database, so every provider instance starts with an
        // empty table.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER,"
                + " name TEXT, geocoded_location TEXT, data_usage INTEGER, subscription_id TEXT,"
                + " subscription_component_name TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The URI is ignored, and every query reads the one table. A null projection returns all
        // columns.
        return db.query(table, projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns -1 on failure, which would yield a URI ending in "-1".
        long id = db.insert(table, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    /** As the host's log, deleting calls needs WRITE_CALL_LOG. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // In Robolectric the caller and the app are the same process, so the app's granted
        // permissions decide this check.
        if (table.equals("calls")
                && getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: writing the call log requires WRITE_CALL_LOG");
        }
        return db.delete(table, selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates need no permission and send no change notification.
        return db.update(table, values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
