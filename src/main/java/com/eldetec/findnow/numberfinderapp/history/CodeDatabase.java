package com.eldetec.findnow.numberfinderapp.history;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Read-only numbering-plan data: mobile series (msccodes), STD codes (stdcode) and country
 * dialling codes (isdcode). open must run before query.
 */
public class CodeDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "codes.db";
    private static final int DB_VERSION = 1;

    private SQLiteDatabase db;

    public CodeDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE msccodes (series TEXT, telecomcircle TEXT, operators TEXT, gsmcdma TEXT)");
        db.execSQL("CREATE TABLE stdcode (code TEXT, city TEXT, district TEXT, state TEXT)");
        db.execSQL("CREATE TABLE isdcode (isdcode TEXT, country TEXT, capital TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    public void open() {
        db = getReadableDatabase();
    }

    public Cursor query(String table, String selection, String arg) {
        return db.query(table, null, selection, new String[]{arg}, null, null, null);
    }
}
