/*
 * Looks up rows in the platform contacts Data table whose display name equals a given string and
 * keeps only messenger profile rows whose MIME type is in MimeTypes.profileMimeTypes. It groups
 * the kept rows into SearchResult objects keyed by account type. Each kept row becomes one
 * NumberItem inside the group for its account type. Groups appear in the order their first row is
 * read from the cursor. The cursor is opened and closed within the one static method, so no state
 * is held between calls.
 */
package com.eldetec.findnow.numberfinderapp.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.eldetec.findnow.numberfinderapp.model.NumberItem;
import com.eldetec.findnow.numberfinderapp.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only a static method and no fields, so callers never need an instance.
 */
public class ContactFinder {
    // Collects the messenger profile rows of contacts with the given display name, grouped by account type.
    public static List<SearchResult> findContactsByName(Context context, String name) {
        // Queries the Data view, which also exposes raw contact columns such as ACCOUNT_TYPE, and
        // matches the display name exactly. The name is passed as a bound argument, not spliced
        // into the selection text. No sort order is given, so rows come in provider order.
        Cursor curContact = context.getContentResolver()
                .query(
                        ContactsContract.Data.CONTENT_URI
                        , new String[]{
                                ContactsContract
                                        .Data._ID
                                , ContactsContract
                                        .Data
                                        .CONTACT_ID
                                , ContactsContract
                                        .Data
                                        .DISPLAY_NAME
                                , ContactsContract
                                        .Data
                                        .MIMETYPE
                                , ContactsContract
                                        .RawContacts
                                        .ACCOUNT_TYPE
                                , ContactsContract
                                        .CommonDataKinds
                                        .Phone
                                        .LABEL
                        }
                        , ContactsContract
                        .Data
                        .DISPLAY_NAME
                                + " = ? "
                        , new String[]{name}
                        , null);

        // Two cases return null rather than an empty list: a null cursor, and a cursor with no
        // rows, which is closed first. A non-null list can still be empty when rows exist but none
        // pass the filter below, so callers must handle both null and empty.
        if (curContact == null)
            return null;
        else if (curContact.getCount() == 0) {
            curContact.close();
            return null;
        } else {
            List<SearchResult> searchResultList = new ArrayList<SearchResult>();
            while (curContact.moveToNext()) {
                // The row's _ID is read as the timestamp. It becomes the item date and, when this
                // row starts a new group, the group timestamp too.
                long timestamp = curContact.getLong(curContact.getColumnIndex(ContactsContract.Data._ID));
                String contactId = curContact.getString(curContact.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                String label = curContact.getString(curContact.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                String accountType = curContact.getString(curContact.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                String mimeType = curContact.getString(curContact.getColumnIndex(ContactsContract.Data.MIMETYPE));
                // A row is kept only when all of these hold: its MIME type is one of the profile
                // types, its account type is present, and it has a label or its account type
                // equals the one exempt string here. Example: a profile-type row with a non-null
                // account type and a null label is skipped unless its account type is that exempt
                // string.
                if (mimeType != null && MimeTypes.profileMimeTypes.contains(mimeType) && accountType != null && (label != null || accountType.equals("com.google.android.apps.fireball"))) {
                    int count = searchResultList.size();
                    boolean groupFound = false;
                    int index = 0;
                    // Linear search for a group whose subtitle equals this account type. A group
                    // is created only when none matches, so there is at most one group per account
                    // type and the first match is the only one.
                    for (int i = 0; i < count; i++) {
                        if (accountType.equals(searchResultList.get(i).getSubtitle())) {
                            groupFound = true;
                            index = i;
                            break;
                        }
                    }
                    if (groupFound) {
                        // Adds to the group's existing item list. setItems is then called with the
                        // list the group already holds.
                        SearchResult searchResult = searchResultList.get(index);
                        List<NumberItem> numberItems = searchResultList.get(index).getItems();
                        NumberItem numberItem = new NumberItem();
                        numberItem.setDate(timestamp);
                        // The item fields carry contact data: title gets the contact id, number
                        // the account type, owner the MIME type, and priority is fixed at -1.
                        numberItem.setTitle(contactId);
                        numberItem.setNumber(accountType);
                        numberItem.setOwner(mimeType);
                        // Rows of this one profile type get a fixed note text instead of their
                        // label. Every other kept row uses its label as the note.
                        if (mimeType != null && mimeType.equals("vnd.android.cursor.item/com.google.android.apps.fireball.profile")) {
                            numberItem.setNote("Allo Profile");
                            numberItem.setPriority(-1);
                            numberItems.add(numberItem);
                            searchResult.setItems(numberItems);
                        } else {
                            numberItem.setNote(label);
                            numberItem.setPriority(-1);
                            numberItems.add(numberItem);
                            searchResult.setItems(numberItems);
                        }
                    } else {
                        // The first kept row for an account type starts a new group, with this
                        // row's _ID as its timestamp and a count of -1. Example: kept rows with
                        // account types X, Y, X yield two groups, X with two items and Y with one,
                        // in that order.
                        SearchResult searchResult = new SearchResult();
                        searchResult.setTimestamp(timestamp);
                        searchResult.setSubtitle(accountType);
                        searchResult.setCount(-1);
                        List<NumberItem> numberItems = new ArrayList<>();
                        NumberItem numberItem = new NumberItem();
                        numberItem.setDate(timestamp);
                        numberItem.setTitle(contactId);
                        numberItem.setNumber(accountType);
                        numberItem.setOwner(mimeType);
                        if (mimeType != null && mimeType.equals("vnd.android.cursor.item/com.google.android.apps.fireball.profile")) {
                            numberItem.setNote("Allo Profile");
                            numberItem.setPriority(-1);
                            numberItems.add(numberItem);
                            searchResult.setItems(numberItems);
                            searchResultList.add(searchResult);
                        } else {
                            numberItem.setNote(label);
                            numberItem.setPriority(-1);
                            numberItems.add(numberItem);
                            searchResult.setItems(numberItems);
                            searchResultList.add(searchResult);
                        }
                    }
                }
            }
            // The cursor is closed after the loop. The returned list holds plain objects copied
            // out of each row, so it stays usable after the close.
            curContact.close();
            return searchResultList;
        }
    }
}
