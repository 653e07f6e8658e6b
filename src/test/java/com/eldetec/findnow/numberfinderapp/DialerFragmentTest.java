/*
 * Exercises the dial-pad tab of CallLogListActivity. Setup registers ContactsProviderHost with two
 * contacts and writes the app's copy of them into contactTable. It then grants CALL_PHONE, opens
 * the main screen, dismisses its first dialog with the negative button and selects tab 2. Finally
 * it finds the DialerFragment and waits until its private isPredictoreLoaded flag turns true. Each
 * test presses keys and polls the prediction list through waitUntil. It then checks the digits
 * field, started intents, a speed-dial assignment through SelectContactActivity, name
 * highlighting, and a photo that arrives late through a pipe.
 */
package com.eldetec.findnow.numberfinderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.history.CallDatabase;
import com.eldetec.findnow.numberfinderapp.views.CallLogListActivity;
import com.eldetec.findnow.numberfinderapp.views.ContactsProviderHost;
import com.eldetec.findnow.numberfinderapp.views.SelectContactActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.function.BooleanSupplier;

/**
 * AppTestRunner resets the app's statics after each test, so each setup here starts as a fresh
 * process would.
 */
@RunWith(AppTestRunner.class)
public class DialerFragmentTest {

    private CallLogListActivity host;
    private DialerFragment dialer;
    private RecyclerView predictions;

    /** Asha's photo, as the contacts sync stores its address. */
    private static final String ASHA_PHOTO = "content://com.android.contacts/display_photo/1";

    /** Ravi's first number starts with the digits that spell "Ash"; the app's copy holds a second one for him. */
    @Before
    public void twoContactsAndTheDialPad() {
        // The app's contacts queries are answered by this provider, which holds only the two rows
        // added next.
        ContactsProviderHost contacts = Robolectric.setupContentProvider(ContactsProviderHost.class, ContactsContract.AUTHORITY);
        contacts.add("Asha", "9876543210");
        contacts.add("Ravi", "2745678901");
        // the app's copy of the same contacts, as the contacts sync writes it
        CallDatabase database = new CallDatabase(RuntimeEnvironment.getApplication());
        database.open();
        // The second and third rows share a name and association "2". The several-numbers test
        // expects both of those numbers to be offered for that contact.
        copy(database, "Asha", "9876543210", "1", ASHA_PHOTO);
        copy(database, "Ravi", "2745678901", "2", null);
        copy(database, "Ravi", "3216549870", "2", null);
        database.close();
        // The call-button and speed-dial tests expect an ACTION_CALL intent, which needs this
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);

        // the main screen, as the launcher opens it, on its dial-pad tab
        host = Robolectric.buildActivity(CallLogListActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ((TabLayout) host.findViewById(R.id.tablayout_op)).getTabAt(2).select();
        // Idling lets the tab switch and its fragment transaction finish before the fragments are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The last DialerFragment found is kept. If none is found, dialer stays null and the next
        // line throws.
        for (android.support.v4.app.Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialerFragment) {
                dialer = (DialerFragment) fragment;
            }
        }
        predictions = dialer.getView().findViewById(R.id.search_result_contact_rcy);
        // The predictor loads in the background, and the flag is read by reflection, so renaming
        // that field breaks every test here.
        waitUntil(() -> {
            try {
                java.lang.reflect.Field loaded = DialerFragment.class.getDeclaredField("isPredictoreLoaded");
                loaded.setAccessible(true);
                return loaded.getBoolean(dialer);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void copy(CallDatabase database, String name, String number, String association, String photo) {
        ContentValues row = new ContentValues();
        row.put("contact_name", name);
        row.put("contact_number", number);
        row.put("contact_association", association);
        row.put("contact_photo", photo);
        database.insert("contactTable", row);
    }

    /**
     * Polls up to 3000 times with a 10 ms sleep, about 30 seconds. It idles the main looper each
     * turn so posted results are delivered, and it fails through the assert if the condition never
     * becomes true.
     */
    private static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private void press(int... keys) {
        for (int key : keys) {
            dialer.getView().findViewById(key).performClick();
        }
    }

    private String typed() {
        return ((EditText) dialer.getView().findViewById(R.id.digits)).getText().toString();
    }

    @Test
    public void digitsSpellingANameListThatContactFirstAndATapFillsItsNumber() {
        // On a phone keypad 2, 7 and 4 carry A, P/R/S and H. That spells the start of the first
        // contact's name, while the second contact's number starts with 274, so both match. The
        // name match must come first.
        press(R.id.two, R.id.seven, R.id.four);
        waitUntil(() -> predictions.getAdapter().getItemCount() == 2);

        RecyclerView.ViewHolder first = predictions.findViewHolderForAdapterPosition(0);
        assertEquals("Asha", ((TextView) first.itemView.findViewById(R.id.search_callerName)).getText().toString());
        first.itemView.performClick();
        // Tapping a single-number prediction fills the digits field with that number.
        assertEquals("9876543210", typed());
    }

    @Test
    public void digitsThatMatchNobodyEmptyTheList() {
        // "2" matches the first name's A and the second contact's number. "20" matches neither,
        // because 0 has no letters and no number starts with 20.
        press(R.id.two);
        waitUntil(() -> predictions.getAdapter().getItemCount() == 2);
        press(R.id.zero);
        waitUntil(() -> predictions.getAdapter().getItemCount() == 0);
    }

    @Test
    public void theCallButtonCallsTheTypedNumber() {
        // The typed text goes into the call URI unchanged, including '#'.
        press(R.id.one, R.id.two, R.id.hash, R.id.dial_num);

        Intent call = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("12#", call.getData().getSchemeSpecificPart());
    }

    @Test
    public void longPressOfAnUnassignedKeyAssignsAContactThatTheNextLongPressCalls() {
        // Long-pressing an unassigned key shows a dialog. Its positive button starts the picker
        // for a result, with key "2" in assign_key.
        dialer.getView().findViewById(R.id.two).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("2", pick.intent.getStringExtra("assign_key"));

        SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, pick.intent).setup().get();
        ListView contacts = picker.findViewById(R.id.contact_list);
        // The picker sorts by name, so position 1 is the second contact, whose number is
        // 2745678901.
        contacts.performItemClick(contacts.getAdapter().getView(1, null, contacts), 1, 1);
        picker.findViewById(R.id.assign_button).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed to the host as onActivityResult would
        // receive them.
        shadowOf(host).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The key is now assigned, so a long press dials straight away without a dialog.
        dialer.getView().findViewById(R.id.two).performLongClick();
        Intent call = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:2745678901", call.getDataString());
    }

    @Test
    public void thePadTypesStarAndHashDeletesOneDigitPutsPlusOnLongZeroAndClearsOnLongBackspace() {
        // Backspace removes only the last character, '#'. A long press on 0 appends '+', and a
        // long press on backspace empties the field.
        press(R.id.one, R.id.star, R.id.hash, R.id.backspace_number);
        assertEquals("1*", typed());
        dialer.getView().findViewById(R.id.zero).performLongClick();
        assertEquals("1*+", typed());
        dialer.getView().findViewById(R.id.backspace_number).performLongClick();
        assertEquals("", typed());
    }

    @Test
    public void aNameMatchIsHighlightedAndAContactWithSeveralNumbersOffersThem() {
        // 7, 2 and 8 spell "Rav" (P/Q/R/S, A/B/C, T/U/V). No number starts with 728, so only the
        // second contact matches.
        press(R.id.seven, R.id.two, R.id.eight);
        waitUntil(() -> predictions.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder row = predictions.findViewHolderForAdapterPosition(0);
        Spanned name = (Spanned) ((TextView) row.itemView.findViewById(R.id.search_callerName)).getText();
        // Three spans over characters 0 to 3 means each matched letter is coloured separately. No
        // span over character 3 means the fourth letter is left plain.
        assertEquals(3, name.getSpans(0, 3, ForegroundColorSpan.class).length);
        assertEquals(0, name.getSpans(3, 4, ForegroundColorSpan.class).length);

        // This contact has two numbers in contactTable, so a tap lists them in a dialog instead of
        // filling the field. Child 1 is the second number.
        row.itemView.performClick();
        LinearLayout numbers = ShadowDialog.getLatestDialog().findViewById(R.id.fill_number_lay);
        assertEquals(2, numbers.getChildCount());
        numbers.getChildAt(1).performClick();
        assertEquals("3216549870", typed());
    }

    @Test
    public void aRowReusedForAContactWithoutAPhotoKeepsItsLetterTileWhenThePreviousPhotoArrives() throws Exception {
        // Asha's photo is read slowly: it arrives only once the test sends it
        PipedOutputStream photo = new PipedOutputStream();
        // Reads of the photo block until the test writes to the pipe, so the first contact's photo
        // load stays pending.
        shadowOf(host.getContentResolver()).registerInputStream(Uri.parse(ASHA_PHOTO), new PipedInputStream(photo, 1024));
        // the first row shows Asha while her photo loads, then Ravi, who has none
        press(R.id.two);
        waitUntil(() -> predictions.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The digits are now 2745, which only the second contact's number matches. Row 0 is
        // therefore rebound from the photo contact to one without a photo.
        press(R.id.seven, R.id.four, R.id.five);
        waitUntil(() -> predictions.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView.ViewHolder row = predictions.findViewHolderForAdapterPosition(0);
        ImageView tile = row.itemView.findViewById(R.id.search_photo);
        // The letter tile is a ColorDrawable, and it is still shown while the earlier photo has
        // not arrived.
        assertTrue(tile.getDrawable() instanceof ColorDrawable);
        photo.write(android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0));
        // Writing the image bytes and closing the pipe lets the pending photo load finish.
        photo.close();
        // Waits up to about 2 seconds and stops early if the late photo lands in the reused row.
        for (int i = 0; i < 200 && tile.getDrawable() instanceof ColorDrawable; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // After the delayed photo arrives, the reused row must still show the tile and the initial
        // of the contact now bound to it.
        assertTrue(tile.getDrawable() instanceof ColorDrawable);
        assertEquals("R", ((TextView) row.itemView.findViewById(R.id.seach_contact_text)).getText().toString());
    }
}
