/*
 * Lets the user pick a phone contact for a speed-dial key and returns the key and that contact's
 * number. onCreate reads the key from EXTRA_KEY, loads every phone row from ContactsContract into
 * contacts and builds nine slots from the sdialtb table. The slots are matched against those
 * contacts. A tap on a contact shows it in a horizontal strip, and Assign returns RESULT_OK with
 * EXTRA_KEY and EXTRA_NUMBER. SpeedDialAdapter calls back through PositionListener, and onAdd
 * changes which key will be returned.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.adapters.SelectedContactAdapter;
import com.eldetec.findnow.numberfinderapp.adapters.SpeedDialAdapter;
import com.eldetec.findnow.numberfinderapp.history.CallDatabase;
import com.eldetec.findnow.numberfinderapp.listener.PositionListener;
import com.eldetec.findnow.numberfinderapp.model.PinnedItem;
import com.eldetec.findnow.numberfinderapp.model.ProfileDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The speed-dial contact picker, started by the dial pad with the key to assign. It lists the
 * phone's contacts; a tapped contact is shown as the chosen one, and Assign returns the key and
 * that contact's number. Above, the speed-dial list shows keys 1 to 9 with what they hold: a tap
 * makes that key the one to assign, Delete clears it.
 */
public class SelectContactActivity extends AppCompatActivity implements PositionListener {

    /**
     * The same extra names serve the incoming intent and the result, so a caller reads back the
     * key it sent, such as "2", under EXTRA_KEY.
     */
    public static final String EXTRA_KEY = "assign_key";
    public static final String EXTRA_NUMBER = "assign_number";

    /**
     * Starts as the incoming extra and is replaced by onAdd. Its value at the moment Assign is
     * clicked is the key returned.
     */
    private String assignKey;
    /**
     * Each map holds "name", "number" and "photo", with photo possibly null. List positions match
     * the ListView's positions, so a tapped position indexes this list directly.
     */
    private final List<Map<String, String>> contacts = new ArrayList<>();
    /**
     * Always nine entries, for keys 1 to 9 in order, so adapter position p stands for key p+1.
     */
    private final List<ProfileDetails> slots = new ArrayList<>();
    /**
     * Stays null until a contact is tapped. The Assign handler checks for that.
     */
    private SelectedContactAdapter selectedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_contact_layout);
        assignKey = getIntent().getStringExtra(EXTRA_KEY);
        setTitle(getString(R.string.assign_title, assignKey));
        // The order matters: loadSlots looks up owners in contacts, so if contacts were not loaded
        // first every slot would have no name or photo.
        loadContacts();
        loadSlots();

        SpeedDialAdapter speedDialAdapter = new SpeedDialAdapter();
        speedDialAdapter.setListener(this);
        speedDialAdapter.setItems(slots);
        RecyclerView speedDialList = (RecyclerView) findViewById(R.id.speed_dial_list);
        speedDialList.setLayoutManager(new LinearLayoutManager(this));
        speedDialList.setAdapter(speedDialAdapter);

        final RecyclerView selectedList = (RecyclerView) findViewById(R.id.selected_contact_list);
        selectedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        ListView contactList = (ListView) findViewById(R.id.contact_list);
        // Only name and number are shown in text1 and text2. The photo entry is read only when a
        // pick is made.
        contactList.setAdapter(new SimpleAdapter(this, contacts, android.R.layout.simple_list_item_2,
                new String[]{"name", "number"}, new int[]{android.R.id.text1, android.R.id.text2}));
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One contact is chosen at a time: a new pick replaces the one shown.
                Map<String, String> contact = contacts.get(position);
                selectedAdapter = new SelectedContactAdapter(1, contact.get("number"));
                selectedAdapter.addContact(new PinnedItem(contact.get("number"), contact.get("name"), contact.get("photo")));
                // Each tap installs a fresh adapter holding only the tapped contact, so index 0 in
                // the Assign handler is always the latest pick.
                selectedList.setAdapter(selectedAdapter);
            }
        });

        findViewById(R.id.assign_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click before any pick does nothing and sets no result. Leaving with Back then
                // gives the caller RESULT_CANCELED, which is the Activity default.
                if (selectedAdapter == null || selectedAdapter.getSelectedContacts().isEmpty()) {
                    return;
                }
                Intent result = new Intent();
                result.putExtra(EXTRA_KEY, assignKey);
                // Index 0 is the single contact added when the pick was made.
                result.putExtra(EXTRA_NUMBER, selectedAdapter.getSelectedContacts().get(0).getNumber());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    /** The phone's contacts, one row per number: name, number and photo. */
    private void loadContacts() {
        // A null projection returns every column. A contact with two numbers yields two rows, and
        // the rows are sorted by display name, A to Z.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        // ContentResolver.query can return null. The list then stays empty, and every slot in
        // loadSlots has no owner.
        if (cursor == null) {
            return;
        }
        // PHOTO_URI's index is looked up once. When the column is absent the index is -1, and each
        // photo is stored as null.
        int photoIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
        while (cursor.moveToNext()) {
            Map<String, String> contact = new HashMap<>();
            contact.put("name", cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
            contact.put("number", cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            contact.put("photo", photoIndex == -1 ? null : cursor.getString(photoIndex));
            contacts.add(contact);
        }
        cursor.close();
    }

    /** Keys 1 to 9 with the number sdialtb holds for each and, when a contact has it, that contact. */
    private void loadSlots() {
        Map<String, String> assigned = new HashMap<>();
        CallDatabase database = new CallDatabase(this);
        database.open();
        Cursor cursor = database.query("sdialtb", null, null);
        while (cursor.moveToNext()) {
            // The map is keyed by scontact_group, so when two rows carry the same key the one read
            // later wins.
            assigned.put(cursor.getString(cursor.getColumnIndex("scontact_group")),
                    cursor.getString(cursor.getColumnIndex("scontact_number")));
        }
        cursor.close();
        database.close();
        // Builds keys 1 to 9. For example, an sdialtb row ("2", "2745678901") plus a contact with
        // that exact number gives slot "2" marked assigned, with that contact's name and photo. A
        // key with no row gives a false flag and null name, number and photo.
        for (int key = 1; key <= 9; key++) {
            String number = assigned.get(String.valueOf(key));
            Map<String, String> owner = new HashMap<>();
            for (Map<String, String> contact : contacts) {
                // Matching is exact string equality, so the same number written with spaces or a
                // prefix finds no owner. If several contacts match, the last one wins.
                if (number != null && number.equals(contact.get("number"))) {
                    owner = contact;
                }
            }
            // When no contact matched, owner is the empty map, so name and photo come out null.
            slots.add(new ProfileDetails(String.valueOf(key), number != null, owner.get("name"), number, owner.get("photo")));
        }
    }

    @Override
    public void onAdd(int position) {
        // A tap on a speed-dial row changes which key will be returned. The title is updated to
        // match, and the position must be 0 to 8.
        assignKey = slots.get(position).getKey();
        setTitle(getString(R.string.assign_title, assignKey));
    }

    @Override
    public void onRemove(int position) {
    }
}
