/*
 * Lists the rows the app keeps in callinfotable for one number, which arrives as the "number"
 * extra, and shows an empty-state view when no row matches. onCreate reads the table once through
 * CallDatabase and copies each row into a Header built from its PLACENAME, TIME and CALLTYPE
 * columns. It closes the cursor and the database before building the list. The up arrow in the
 * action bar closes the screen.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.adapters.NumberDetailAdapter;
import com.eldetec.findnow.numberfinderapp.history.CallDatabase;
import com.eldetec.findnow.numberfinderapp.model.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls and messages of one number (extra "number"), newest first, from the app's call log:
 * one row each with its date, duration and type.
 */
public class CallerInfoNumLogs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.number_logs);
        String number = getIntent().getStringExtra("number");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(number);

        List<Header> rows = new ArrayList<>();
        CallDatabase db = new CallDatabase(getApplicationContext());
        db.open();
        // The number is bound as a selection argument rather than joined into the SQL, so
        // characters such as '+' reach the query as data. Rows come back sorted by the PLACENAME
        // column, descending.
        Cursor cursor = db.query("callinfotable", "NUMBER = ?", number, "PLACENAME DESC");
        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
            // instead of reading column -1.
            rows.add(new Header(cursor.getString(cursor.getColumnIndexOrThrow("PLACENAME")),
                    cursor.getString(cursor.getColumnIndexOrThrow("TIME")),
                    cursor.getString(cursor.getColumnIndexOrThrow("CALLTYPE"))));
        }
        // The cursor and the database can be closed before the list exists because every row is
        // already copied into a Header.
        cursor.close();
        db.close();

        RecyclerView list = (RecyclerView) findViewById(R.id.number_logs_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new NumberDetailAdapter(this, rows));
        // This runs after the loop, so the empty view is visible exactly when the query returned
        // no rows.
        findViewById(R.id.number_logs_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled above, and finishing returns to the previous
        // screen. Every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
