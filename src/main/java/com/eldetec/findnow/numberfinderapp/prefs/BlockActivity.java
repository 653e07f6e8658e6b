/*
 * Manages the block list screen over a CallDatabase that is opened in onCreate and closed in
 * onDestroy. The add button stores a number with the matching contact's name, and each row's
 * remove button deletes that number. load re-reads both tables into the lists the two adapters
 * hold; it runs on each resume and after each add or remove.
 */
package com.eldetec.findnow.numberfinderapp.prefs;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.history.CallDatabase;
import com.eldetec.findnow.numberfinderapp.model.KeyValue;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.eldetec.findnow.numberfinderapp.utils.ContactLookup;
import com.eldetec.findnow.numberfinderapp.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's block list: the blocked numbers (blockedtb; add by number, remove) and the calls
 * that came from them (blockedcalltb, recorded by CallerBlockedInfoEntrySer).
 */
public class BlockActivity extends AppCompatActivity {

    private CallDatabase callDb;
    /**
     * The adapters are built over these exact list objects, so load must refill them in place
     * rather than replace them, or the views would keep showing stale data.
     */
    private final List<String> blockedNumbers = new ArrayList<>();
    private final List<String> blockedCalls = new ArrayList<>();
    private ArrayAdapter<String> blockedAdapter;
    private ArrayAdapter<String> callsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block);
        callDb = new CallDatabase(this);
        callDb.open();
        final EditText numberInput = (EditText) findViewById(R.id.block_number_input);
        findViewById(R.id.block_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = numberInput.getText().toString().trim();
                // A blank entry stores nothing and leaves the input field unchanged.
                if (AppConstants.isBlank(number)) {
                    return;
                }
                ContentValues values = new ContentValues();
                values.put("BNUMBER", number);
                KeyValue contact = ContactLookup.findContactInfo(BlockActivity.this, number);
                // BNAME stays null when findContactInfo finds no contact for the number.
                values.put("BNAME", contact == null ? null : contact.getKey());
                callDb.insertBlocked(values);
                numberInput.setText("");
                load();
            }
        });
        blockedAdapter = new ArrayAdapter<String>(this, R.layout.block_row, R.id.block_row_number, blockedNumbers) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Rows are recycled, so the remove listener is set again on every getView call.
                // This binds it to the number at this position instead of the row's earlier one.
                row.findViewById(R.id.block_row_remove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes every blockedtb row with this number, so a number added twice
                        // goes with one click.
                        callDb.delete("blockedtb", "BNUMBER = ?", new String[]{getItem(position)});
                        load();
                    }
                });
                return row;
            }
        };
        ((ListView) findViewById(R.id.blocked_list)).setAdapter(blockedAdapter);
        callsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, blockedCalls);
        ((ListView) findViewById(R.id.blocked_calls_list)).setAdapter(callsAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        // Each list is cleared before refilling; without that, each resume or change would append
        // another copy.
        blockedNumbers.clear();
        Cursor cursor = callDb.query("blockedtb", null, null);
        while (cursor.moveToNext()) {
            blockedNumbers.add(cursor.getString(cursor.getColumnIndexOrThrow("BNUMBER")));
        }
        cursor.close();
        blockedCalls.clear();
        // Calls come newest first, ordered by BTIME.
        cursor = callDb.query("blockedcalltb", null, null, "BTIME DESC");
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow("BNAME"));
            String number = cursor.getString(cursor.getColumnIndexOrThrow("BNUMBER"));
            // A call with no stored name shows only its number. Otherwise it shows the name, two
            // spaces and the number. The formatted time follows on a second line.
            blockedCalls.add((name == null ? number : name + "  " + number) + "\n"
                    + TimeFormatUtils.formatDateTime(cursor.getString(cursor.getColumnIndexOrThrow("BTIME"))));
        }
        cursor.close();
        // The adapters are told of the change only after both lists are complete.
        blockedAdapter.notifyDataSetChanged();
        callsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the open in onCreate; the database stays open across pause and resume.
        callDb.close();
    }
}
