/*
 * Round-trips rows through CallDatabase tables using their raw column names. Before each test the
 * store is opened, unless isOpen already reports it open; after each test it is closed and checked
 * as closed. Each test writes ContentValues and reads them back through one of the query,
 * rawQuery, update or delete overloads. The tests cover newest-first ordering and a row limit in
 * callinfotable, in-place updates in calldetail, delete by key in sdialtb, and the separation of
 * blockedtb from blockedcalltb.
 */
package com.eldetec.findnow.numberfinderapp.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Each table group written and read back the way its callers do (CallLogFragment, the call
 * services, CallerInfoCallDetails, DialerFragment, SpeedDialAdapter).
 */
@RunWith(AppTestRunner.class)
public class CallDatabaseTest {

    private CallDatabase db;

    @Before
    public void openStore() {
        db = new CallDatabase(RuntimeEnvironment.getApplication());
        // open() is skipped when the store already reports itself open.
        if (!db.isOpen()) {
            db.open();
        }
    }

    @After
    public void closeStore() {
        db.close();
        // Checks that close() really leaves the store closed, so the next test's open starts
        // fresh.
        assertFalse(db.isOpen());
    }

    /**
     * PLACENAME holds the call time in milliseconds as text. Both values here have 13 digits, so
     * sorting them as text gives the same order as sorting them as numbers.
     */
    private static ContentValues callInfo(String number, String type, String date) {
        ContentValues row = new ContentValues();
        row.put("NUMBER", number);
        row.put("NAME", (String) null);
        row.put("CALLTYPE", type);
        row.put("TIME", "75");
        row.put("PLACENAME", date);
        row.put("log_association", "12");
        row.put("log_loc", "Delhi");
        row.put("log_operator", "Airtel");
        return row;
    }

    @Test
    public void callInfoRowsComeBackNewestFirstWithTheirNumbersAsWritten() {
        // The older call has a leading-zero number and type "3"; the newer one has a plus number
        // and type "2".
        db.insert("callinfotable", callInfo("09876543210", "3", "1700000000000"));
        db.insert("callinfotable", callInfo("+919876543210", "2", "1700000500000"));

        // The four-argument query with null selection and null args returns every row, ordered by
        // PLACENAME DESC; 1700000500000 sorts ahead of 1700000000000.
        Cursor all = db.query("callinfotable", null, null, "PLACENAME DESC");
        assertEquals(2, all.getCount());
        all.moveToFirst();
        // Numbers come back exactly as written, leading zero and plus kept.
        assertEquals("+919876543210", all.getString(all.getColumnIndex("NUMBER")));
        all.moveToNext();
        assertEquals("09876543210", all.getString(all.getColumnIndex("NUMBER")));
        assertEquals("Airtel", all.getString(all.getColumnIndex("log_operator")));
        all.close();

        // The missed filter and the details screen's "latest four" read.
        Cursor missed = db.query("callinfotable", "CALLTYPE = 3 OR CALLTYPE = 4", null, "PLACENAME DESC", "4");
        assertEquals(1, missed.getCount());
        missed.moveToFirst();
        assertEquals("1700000000000", missed.getString(missed.getColumnIndex("PLACENAME")));
        missed.close();
    }

    @Test
    public void callDetailTotalsAreUpdatedInPlace() {
        ContentValues totals = new ContentValues();
        totals.put("NUMBER", "9876543210");
        totals.put("NAME", "Asha");
        totals.put("CMISSNO", 1);
        totals.put("CDAILNO", 0);
        totals.put("CLASTCALL", "1700000000000");
        db.insert("calldetail", totals);

        ContentValues next = new ContentValues();
        next.put("CMISSNO", 2);
        next.put("CLASTCALL", "1700000500000");
        // update returns the number of rows it changed. Columns left out of "next", such as NAME
        // and CDAILNO, keep their values.
        assertEquals(1, db.update("calldetail", "NUMBER = ? ", next, "9876543210"));

        Cursor row = db.query("calldetail", "NUMBER = ? ", "9876543210");
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("Asha", row.getString(row.getColumnIndex("NAME")));
        // The integer total is read back through getString, so it is compared as the text "2".
        assertEquals("2", row.getString(row.getColumnIndex("CMISSNO")));
        // getColumnIndexOrThrow throws if the column is missing; getColumnIndex would return -1
        // instead.
        assertEquals("1700000500000", row.getString(row.getColumnIndexOrThrow("CLASTCALL")));
        row.close();
    }

    @Test
    public void aSpeedDialSlotIsFoundByItsKeyAndDeletedWithIt() {
        ContentValues slot = new ContentValues();
        slot.put("scontact_group", "2");
        slot.put("scontact_number", "9876543210");
        db.insert("sdialtb", slot);

        // This query overload takes a single selection argument and then the order, which is null
        // here.
        Cursor found = db.query("sdialtb", "scontact_group = ? ", "2", null);
        assertTrue(found.moveToFirst());
        assertEquals("9876543210", found.getString(found.getColumnIndex("scontact_number")));
        found.close();

        // delete takes its selection arguments as an array, unlike the single-argument query
        // overloads.
        db.delete("sdialtb", "scontact_group = ?", new String[]{"2"});
        Cursor gone = db.query("sdialtb", "scontact_group = ? ", "2", null);
        assertEquals(0, gone.getCount());
        gone.close();
    }

    @Test
    public void aBlockedNumberAndABlockedCallAreKeptApart() {
        ContentValues blocked = new ContentValues();
        blocked.put("BNUMBER", "9876543210");
        blocked.put("BNAME", (String) null);
        // insertBlocked and insertBlockedCall each return a positive row id on success.
        assertTrue(db.insertBlocked(blocked) > 0);

        ContentValues call = new ContentValues();
        call.put("BTIME", "1700000000000");
        call.put("BCALLTYPE", "1");
        call.put("BNAME", "Asha");
        call.put("BPHOTO", (String) null);
        call.put("BNUMBER", "9876543210");
        assertTrue(db.insertBlockedCall(call) > 0);

        Cursor list = db.rawQuery("SELECT * FROM blockedtb");
        // The same number written to both tables gives exactly one row in blockedtb; the blocked
        // call lands in its own table.
        assertEquals(1, list.getCount());
        list.moveToFirst();
        assertEquals("9876543210", list.getString(list.getColumnIndex("BNUMBER")));
        list.close();

        Cursor history = db.query("blockedcalltb", "BNUMBER = ?", "9876543210");
        assertTrue(history.moveToFirst());
        assertEquals("Asha", history.getString(history.getColumnIndex("BNAME")));
        assertEquals("1700000000000", history.getString(history.getColumnIndex("BTIME")));
        history.close();
    }
}
