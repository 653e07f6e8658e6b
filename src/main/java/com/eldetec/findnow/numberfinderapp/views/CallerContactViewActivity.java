/*
 * onCreate reads every contactTable row for contact_id into numbers and shows them, keeping the
 * name and photo of the last row read. It then asks ContactFinder for the apps linked with that
 * name, and sets up the app and entry lists only when a list comes back. Positions from the
 * adapters index numbers, apps and entries, and entries is refilled on each app tap. Pin and block
 * write through CallDatabase, which is opened and closed for each action.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.adapters.ContactNumberAdapter;
import com.eldetec.findnow.numberfinderapp.adapters.OptionSectionAdapter;
import com.eldetec.findnow.numberfinderapp.adapters.OptionsAdapter;
import com.eldetec.findnow.numberfinderapp.contacts.ContactFinder;
import com.eldetec.findnow.numberfinderapp.history.CallDatabase;
import com.eldetec.findnow.numberfinderapp.listener.ItemClickListener;
import com.eldetec.findnow.numberfinderapp.listener.PositionListener;
import com.eldetec.findnow.numberfinderapp.listeners.NumberActionListener;
import com.eldetec.findnow.numberfinderapp.model.NumberItem;
import com.eldetec.findnow.numberfinderapp.model.Record;
import com.eldetec.findnow.numberfinderapp.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact of the app's copy of the contacts (extra "contact_id", its contact_association): its
 * name and its numbers with their type, operator and place. A number's row calls it; its actions
 * send an SMS, pin it and block it. Above them, the apps the contact is linked with (its entries of
 * their MIME types, found by name); tapping an app shows its entries, tapping an entry opens it in
 * that app.
 */
public class CallerContactViewActivity extends AppCompatActivity
        implements NumberActionListener, ItemClickListener, PositionListener {

    /**
     * Filled once in onCreate in cursor order; row positions from ContactNumberAdapter index into
     * it.
     */
    private final List<Record> numbers = new ArrayList<>();
    /**
     * Null when ContactFinder returns null; in that case neither app list is set up.
     */
    private List<SearchResult> apps;
    /**
     * Entries of the app tapped last; the same list instance is handed to entryAdapter each time.
     */
    private final List<NumberItem> entries = new ArrayList<>();
    private OptionSectionAdapter entryAdapter;
    /**
     * Name and photo are taken from the last row read; they stay null when no row matches.
     */
    private String name, photo, contactId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        contactId = getIntent().getStringExtra("contact_id");

        CallDatabase db = new CallDatabase(getApplicationContext());
        db.open();
        // No matching rows leave numbers empty and name null.
        Cursor cursor = db.query("contactTable", "contact_association = ?", contactId);
        while (cursor.moveToNext()) {
            name = cursor.getString(cursor.getColumnIndexOrThrow("contact_name"));
            photo = cursor.getString(cursor.getColumnIndexOrThrow("contact_photo"));
            Record record = new Record();
            record.setNumber(cursor.getString(cursor.getColumnIndexOrThrow("contact_number")));
            record.setOperator(cursor.getString(cursor.getColumnIndexOrThrow("contact_operator")));
            record.setLocation(cursor.getString(cursor.getColumnIndexOrThrow("contact_loc")));
            record.setType(cursor.getString(cursor.getColumnIndexOrThrow("contact_type")));
            numbers.add(record);
        }
        cursor.close();
        db.close();

        ((TextView) findViewById(R.id.contact_view_name)).setText(name);
        RecyclerView list = (RecyclerView) findViewById(R.id.contact_view_numbers);
        list.setLayoutManager(new LinearLayoutManager(this));
        ContactNumberAdapter adapter = new ContactNumberAdapter(numbers);
        adapter.setListener(this);
        list.setAdapter(adapter);

        // The lookup goes by the name shown, not by the contact id.
        apps = ContactFinder.findContactsByName(this, name);
        if (apps != null) {
            OptionsAdapter appAdapter = new OptionsAdapter();
            appAdapter.setItemClickListener(this);
            appAdapter.setItems(apps);
            RecyclerView appList = (RecyclerView) findViewById(R.id.contact_view_apps);
            appList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            appList.setAdapter(appAdapter);
            entryAdapter = new OptionSectionAdapter();
            entryAdapter.setItemClickListener(this);
            RecyclerView entryList = (RecyclerView) findViewById(R.id.contact_view_app_entries);
            entryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            entryList.setAdapter(entryAdapter);
        }
    }

    /** An app: its entries for this contact. */
    @Override
    public void onItemClick(int position, View view) {
        entries.clear();
        // The tapped app's items replace those of the app tapped before.
        entries.addAll(apps.get(position).getItems());
        entryAdapter.setItems(entries);
    }

    /** An entry: its data row, opened by the app of its MIME type. */
    @Override
    public void onAdd(int position) {
        NumberItem entry = entries.get(position);
        Intent open = new Intent(Intent.ACTION_VIEW);
        open.setDataAndType(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, entry.getDate()), entry.getOwner());
        try {
            startActivity(open);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.contact_link_app_notfound, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRemove(int position) {
    }

    /** The row: call the number. */
    @Override
    public void onNumberClick(int position) {
        try {
            // The number is URI-encoded so that a '#' is not read as a fragment; without the call
            // permission the call throws SecurityException and a toast is shown.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number(position)))));
        } catch (SecurityException e) {
            Toast.makeText(this, R.string.contact_call_permission, Toast.LENGTH_SHORT).show();
        }
    }

    /** SMS to the number. */
    @Override
    public void onSmsClick(int position) {
        // SENDTO with an smsto URI opens a messaging app with the number filled in.
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number(position)))));
    }

    /** Pin: the number joins the "Pinned" group (place 3), once. */
    @Override
    public void onPinClick(int position) {
        CallDatabase db = new CallDatabase(getApplicationContext());
        db.open();
        // The check keeps the same number to one Pinned row; the toast below is shown whether or
        // not a row is added.
        Cursor cursor = db.query("quicktb", "qcontact_group = 'Pinned' AND qcontact_number = ?", number(position));
        if (!cursor.moveToFirst()) {
            ContentValues row = new ContentValues();
            row.put("qcontact_number", number(position));
            row.put("qcontact_name", name);
            row.put("qcontact_photo", photo);
            row.put("qcontact_association", contactId);
            row.put("qcontact_group", "Pinned");
            row.put("qcontact_place", 3);
            db.insert("quicktb", row);
        }
        cursor.close();
        db.close();
        Toast.makeText(this, R.string.contact_pinned, Toast.LENGTH_SHORT).show();
    }

    /** Block: the number goes on the block list. */
    @Override
    public void onBlockClick(int position) {
        CallDatabase db = new CallDatabase(getApplicationContext());
        db.open();
        ContentValues row = new ContentValues();
        // BNUMBER is the column that CallStateReceiver compares exactly with a ringing number, so
        // the number is stored as it appears in the contacts copy.
        row.put("BNUMBER", number(position));
        row.put("BNAME", name);
        db.insertBlocked(row);
        db.close();
        Toast.makeText(this, R.string.contact_block, Toast.LENGTH_LONG).show();
    }

    /**
     * Every number action resolves its position here against numbers.
     */
    private String number(int position) {
        return numbers.get(position).getNumber();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar Up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
