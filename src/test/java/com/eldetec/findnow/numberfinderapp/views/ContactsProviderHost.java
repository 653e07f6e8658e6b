/*
 * Holds an in-memory contacts store for tests. Raw-contact ids count up from 1, and each contact
 * has at most one name and a list of numbers, kept in two maps keyed by that id. Link rows are
 * tied to a contact by its name. Inserts create raw contacts and then attach name or phone data to
 * them. Queries, the vCard export and delete read or clear those same collections. LinkedHashMap
 * keeps query rows in insertion order.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The contacts provider for tests: raw contacts with a name and phone numbers, read as phone rows
 * and as vCards by lookup key, written by inserts (as a batch applies them), all removed by delete;
 * and the entries linked apps keep for a contact, read as data rows by the contact's name.
 */
public class ContactsProviderHost extends ContentProvider {

    /**
     * names and numbers share keys. insert() creates the numbers entry, but names gets an entry
     * only once a name is given, so a nameless contact's rows carry a null display name.
     */
    final Map<Long, String> names = new LinkedHashMap<>();
    final Map<Long, List<String>> numbers = new LinkedHashMap<>();
    /**
     * Each link is a complete row in the query's ten-column order, so query can pass it straight
     * to addRow.
     */
    final List<Object[]> links = new ArrayList<>();
    private long nextId = 1;

    /**
     * Going through insert() allocates the id and the empty number list just as a batch insert
     * would; the name and number are then set directly.
     */
    public void add(String name, String number) {
        long id = ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        names.put(id, name);
        numbers.get(id).add(number);
    }

    /** An entry of an app (its MIME type and account type) for the contact of that name. */
    public void link(String name, String mimeType, String accountType, String label) {
        // Every contact with that exact name gets the entry, and a name with no match adds
        // nothing. _id is 1000 plus the current link count, so the first link gets 1000 and the
        // second 1001. The lookup key is the raw-contact id as a string.
        for (Map.Entry<Long, String> contact : names.entrySet()) {
            if (contact.getValue().equals(name)) {
                links.add(new Object[]{1000 + links.size(), "" + contact.getKey(), name, null, contact.getKey(),
                        null, null, mimeType, accountType, label});
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Both kinds of result share this column set, so every row added must have exactly ten
        // values in this order.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "lookup", Phone.DISPLAY_NAME, Phone.NUMBER,
                Phone.CONTACT_ID, Phone.TYPE, Phone.PHOTO_URI, ContactsContract.Data.MIMETYPE,
                ContactsContract.RawContacts.ACCOUNT_TYPE, Phone.LABEL});
        // For the Data URI the selection text is ignored and args[0] is taken as the contact name,
        // so args must have at least one element.
        if (uri.equals(ContactsContract.Data.CONTENT_URI)) {
            // the data rows of the contact named args[0]
            for (Object[] link : links) {
                if (link[2].equals(args[0])) {
                    cursor.addRow(link);
                }
            }
            return cursor;
        }
        // Any other URI, whatever its selection, lists every number of every contact as a mobile
        // phone row of the phone item type; a contact with no numbers gives no row.
        for (Map.Entry<Long, List<String>> contact : numbers.entrySet()) {
            for (String number : contact.getValue()) {
                cursor.addRow(new Object[]{contact.getKey(), "" + contact.getKey(), names.get(contact.getKey()), number,
                        contact.getKey(), Phone.TYPE_MOBILE, null, Phone.CONTENT_ITEM_TYPE, null, null});
            }
        }
        return cursor;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
        // The last path segment is read as the raw-contact id, so a URI ending in "/3" renders the
        // contact with id 3.
        long id = Long.parseLong(uri.getLastPathSegment());
        // The card uses CRLF line ends. For a contact "Ravi" with one number 98765, the content is
        // BEGIN:VCARD, VERSION:2.1, FN:Ravi, TEL;CELL:98765 and END:VCARD, each on its own line.
        StringBuilder vcard = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\nFN:" + names.get(id) + "\r\n");
        for (String number : numbers.get(id)) {
            vcard.append("TEL;CELL:").append(number).append("\r\n");
        }
        vcard.append("END:VCARD\r\n");
        try {
            // An AssetFileDescriptor needs a real file descriptor, so the text goes to a temp file
            // that is then opened read-only, spanning from offset 0 to the full file length.
            File file = File.createTempFile("contact", ".vcf");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(vcard.toString().getBytes("UTF-8"));
            }
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                    0, file.length());
        } catch (IOException e) {
            // openAssetFile may only throw FileNotFoundException, so other IOExceptions are
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A RawContacts insert only allocates the next id and an empty number list; its values are
        // ignored.
        if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
            long id = nextId++;
            numbers.put(id, new ArrayList<String>());
            return ContentUris.withAppendedId(uri, id);
        }
        // Any other insert is a data row and must carry RAW_CONTACT_ID; if it is missing, unboxing
        // the null Long throws. A number added to an id never inserted fails because numbers.get
        // returns null. MIME types other than name and phone are accepted and dropped. The
        // returned URI carries the raw-contact id, not a new data-row id.
        long id = values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
        String mimeType = values.getAsString(ContactsContract.Data.MIMETYPE);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
            names.put(id, values.getAsString(StructuredName.DISPLAY_NAME));
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            numbers.get(id).add(values.getAsString(Phone.NUMBER));
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Returns how many raw contacts existed before clearing, and ignores the URI and
        // selection. nextId is not reset, so ids after a delete keep counting up.
        int count = numbers.size();
        names.clear();
        numbers.clear();
        links.clear();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates change nothing and report zero rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
