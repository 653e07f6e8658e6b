/*
 * Wraps one writable SQLiteDatabase that open obtains; every query, insert, update and delete goes
 * straight to that handle, and calls made before open fail on the null field. The three query
 * overloads all end in the five-argument one, and the single string arg becomes the whole bind
 * array. The block-list writes have their own helpers that fix the table name; callers name every
 * other table.
 */
package com.eldetec.findnow.numberfinderapp.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own store: its call history (callinfotable), per-number totals (calldetail), groups
 * (quicktb), its copy of the contacts (contactTable), speed-dial slots (sdialtb), the block list
 * and the blocked-call history. open must run before the other calls; a null arg binds nothing.
 */
public class CallDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "callhistory.db";
    /**
     * Version 1 with an empty onUpgrade: raising this number runs no schema change, so existing
     * files keep their old tables.
     */
    private static final int DB_VERSION = 1;
    private static final String BLOCKED_TABLE = "blockedtb";
    private static final String BLOCKED_CALL_TABLE = "blockedcalltb";

    /**
     * Null until open; isOpen reports false until then.
     */
    private SQLiteDatabase db;

    public CallDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when open first creates the file, and makes all seven tables together.
        db.execSQL("CREATE TABLE callinfotable (NUMBER TEXT, NAME TEXT, CALLTYPE INTEGER, PLACENAME INTEGER,"
                + " TIME INTEGER, log_association TEXT, log_photo TEXT, log_loc TEXT, log_operator TEXT,"
                + " log_simslot TEXT, log_geoloc TEXT, log_usage TEXT)");
        db.execSQL("CREATE TABLE calldetail (NUMBER TEXT, NAME TEXT, recents_photo TEXT, recents_usage TEXT,"
                + " CMISSNO INTEGER, CDAILNO INTEGER, DISCALLS INTEGER, CRECVNO INTEGER, CINMINS INTEGER,"
                + " COUTMINS INTEGER, recents_count INTEGER, recents_frqcount INTEGER, SMSREC INTEGER,"
                + " SMSSEN INTEGER, CLASTCALL INTEGER, CMAXCALL INTEGER, CISTCALL INTEGER)");
        db.execSQL("CREATE TABLE quicktb (qcontact_number TEXT, qcontact_name TEXT, qcontact_photo TEXT,"
                + " qcontact_association TEXT, qcontact_group TEXT, qcontact_place INTEGER)");
        db.execSQL("CREATE TABLE contactTable (contact_name TEXT, contact_association TEXT, contact_number TEXT,"
                + " contact_photo TEXT, contact_email TEXT, contact_type TEXT, contact_operator TEXT, contact_loc TEXT)");
        db.execSQL("CREATE TABLE sdialtb (scontact_group TEXT, scontact_number TEXT)");
        db.execSQL("CREATE TABLE " + BLOCKED_TABLE + " (BNUMBER TEXT, BNAME TEXT)");
        db.execSQL("CREATE TABLE " + BLOCKED_CALL_TABLE
                + " (BTIME INTEGER, BCALLTYPE INTEGER, BNAME TEXT, BPHOTO TEXT, BNUMBER TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    public void open() {
        // The first call creates the file and runs onCreate; later calls return the helper's
        // cached handle.
        db = getWritableDatabase();
    }

    public Cursor query(String table, String selection, String arg) {
        return query(table, selection, arg, null, null);
    }

    public Cursor query(String table, String selection, String arg, String orderBy) {
        return query(table, selection, arg, orderBy, null);
    }

    public Cursor query(String table, String selection, String arg, String orderBy, String limit) {
        // Null columns returns every column. With arg "12345" and selection "BNUMBER=?" the bind
        // array is {"12345"}. A selection with one ? needs a non-null arg, and a selection with
        // none needs null.
        return db.query(table, null, selection, args(arg), null, null, orderBy, limit);
    }

    public Cursor rawQuery(String sql) {
        // Nothing is bound, so any values must already be written into sql.
        return db.rawQuery(sql, null);
    }

    public long insert(String table, ContentValues values) {
        // Returns the new row id, or -1 when the insert fails.
        return db.insert(table, null, values);
    }

    /** A number the user blocked: BNUMBER, BNAME. */
    public long insertBlocked(ContentValues values) {
        return insert(BLOCKED_TABLE, values);
    }

    /** A call that came from a blocked number: BTIME, BCALLTYPE, BNAME, BPHOTO, BNUMBER. */
    public long insertBlockedCall(ContentValues values) {
        return insert(BLOCKED_CALL_TABLE, values);
    }

    public int update(String table, String whereClause, ContentValues values, String arg) {
        // Returns how many rows changed; arg binds the whereClause's single ?, as in query.
        return db.update(table, values, whereClause, args(arg));
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        // Unlike update, the caller passes the full bind array; a null whereClause deletes every
        // row.
        return db.delete(table, whereClause, whereArgs);
    }

    /**
     * Turns one value into the one-element array that SQLite binds, and turns null into no
     * bindings.
     */
    private static String[] args(String arg) {
        return arg == null ? null : new String[]{arg};
    }
}
