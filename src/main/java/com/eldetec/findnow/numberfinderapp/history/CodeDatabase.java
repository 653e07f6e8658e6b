/*
 * Fills its three tables from CSV assets inside onCreate, so the copy happens once, when open
 * first creates the file, and later opens only read. Each table's asset is named after the table,
 * and loadTable maps the names in the header line straight onto column names.
 */
package com.eldetec.findnow.numberfinderapp.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Read-only numbering-plan data: mobile series (msccodes), STD codes (stdcode) and country
 * dialling codes (isdcode), loaded on creation from the assets msccodes.csv, stdcode.csv and
 * isdcode.csv (a header line of column names, then one comma-separated row a line). open must
 * run before query.
 */
public class CodeDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "codes.db";
    private static final int DB_VERSION = 1;

    /**
     * Needed in onCreate to open the assets.
     */
    private final Context context;
    private SQLiteDatabase db;

    public CodeDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE msccodes (series TEXT, telecomcircle TEXT, operators TEXT, gsmcdma TEXT)");
        db.execSQL("CREATE TABLE stdcode (code TEXT, city TEXT, district TEXT, state TEXT)");
        db.execSQL("CREATE TABLE isdcode (isdcode TEXT, country TEXT, capital TEXT)");
        loadTable(db, "msccodes");
        loadTable(db, "stdcode");
        loadTable(db, "isdcode");
    }

    private void loadTable(SQLiteDatabase db, String table) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(table + ".csv"), "UTF-8"))) {
            // The asset must start with a header line whose names match the table's columns.
            String[] columns = reader.readLine().split(",");
            String line;
            while ((line = reader.readLine()) != null) {
                // A plain comma split: fields cannot contain commas, and each line needs a value
                // for every header column because trailing empty fields are dropped ("a,b,," gives
                // two fields).
                String[] fields = line.split(",");
                ContentValues row = new ContentValues();
                for (int i = 0; i < columns.length; i++) {
                    // Values stay strings, so a code such as "011" keeps its leading zero in the
                    // TEXT column.
                    row.put(columns[i], fields[i]);
                }
                db.insert(table, null, row);
            }
        } catch (IOException e) {
            // Rethrown unchecked, so a missing or unreadable asset stops creation instead of
            // leaving the table empty.
            throw new IllegalStateException("code data " + table, e);
        }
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
        // The arg is always bound, so the selection must hold exactly one ? and arg must not be
        // null.
        return db.query(table, null, selection, new String[]{arg}, null, null, null);
    }
}
