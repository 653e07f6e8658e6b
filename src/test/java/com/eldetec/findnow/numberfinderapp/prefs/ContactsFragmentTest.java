/*
 * Robolectric tests of the contacts tab on the main screen. Setup registers a fake contacts
 * provider holding three entries, builds the main activity and dismisses its opening dialog. It
 * then selects the second tab and keeps the contacts fragment's view and its list. Tests drive the
 * tab through the activity's options menu and its dialogs, then poll with TabLoad.waitFor until
 * the rows settle, because the list fills after the triggering call returns. The tab's own store
 * starts empty, so tests that check contact rows call sync first.
 */
package com.eldetec.findnow.numberfinderapp.prefs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.views.CallLogListActivity;
import com.eldetec.findnow.numberfinderapp.views.CallerContactViewActivity;
import com.eldetec.findnow.numberfinderapp.views.ContactsProviderHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A tall screen, so that every row of the list is laid out. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ContactsFragmentTest {

    private CallLogListActivity host;
    /**
     * Root view of the contacts fragment; it stays null if no ContactsFragment is attached, and
     * the lookup of the list then throws NullPointerException.
     */
    private View tab;
    private RecyclerView list;
    /**
     * Registered under ContactsContract.AUTHORITY, so the app's contacts queries reach this
     * provider, and tests can add entries to it after setup.
     */
    private ContactsProviderHost contacts;

    /** Two Delhi mobiles of Airtel and Vodafone and a Mumbai landline in the phone's contacts. */
    @Before
    public void threeContactsAndTheTab() throws Exception {
        contacts = Robolectric.setupContentProvider(ContactsProviderHost.class, ContactsContract.AUTHORITY);
        contacts.add("Ravi Kumar", "9811012345");
        contacts.add("Asha Verma", "9810012345");
        contacts.add("Office", "02261234567");
        // the main screen, as the launcher opens it, on its contacts tab
        host = Robolectric.buildActivity(CallLogListActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ((TabLayout) host.findViewById(R.id.tablayout_op)).getTabAt(1).select();
        // Runs the pending tab-selection work on the main looper, so the contacts fragment exists
        // and has a view before the loop below looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        // If more than one ContactsFragment were attached, the last one found would win.
        for (android.support.v4.app.Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContactsFragment) {
                tab = fragment.getView();
            }
        }
        list = tab.findViewById(R.id.contact_recyclerview);
    }

    /**
     * Taps refresh and confirms with the positive button, then waits for all three contacts in
     * name order, each under a one-letter header that counts its contacts, such as "A  (1)" with
     * two spaces before the count.
     */
    private void sync() throws Exception {
        shadowOf(host).clickMenuItem(R.id.refresh_contacts);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows("A  (1)", "Asha Verma", "O  (1)", "Office", "R  (1)", "Ravi Kumar");
    }

    /** The rows on screen: headers' text, contacts' names. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Only children the RecyclerView has laid out are read, not every adapter item, which is
        // why the class asks for a tall screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A header row adds its header text and a contact row adds its name; a row holding
            // more than one of these ids adds one string for each.
            for (int id : new int[]{R.id.header_text, R.id.simple_contact_callerName, R.id.contact_callerName}) {
                if (row.findViewById(id) != null) {
                    rows.add(((TextView) row.findViewById(id)).getText().toString());
                }
            }
        }
        return rows;
    }

    /**
     * Polls until the list is visible and its rows match; the assertEquals afterwards reports the
     * expected and actual rows side by side when they differ.
     */
    private void waitForRows(String... rows) throws Exception {
        TabLoad.waitFor(() -> list.getVisibility() == View.VISIBLE && rows().equals(Arrays.asList(rows)));
        assertEquals(Arrays.asList(rows), rows());
    }

    /**
     * Waits until the empty layout is visible and returns the message it shows.
     */
    private String emptyText() throws Exception {
        TabLoad.waitFor(() -> tab.findViewById(R.id.empty_lay).getVisibility() == View.VISIBLE);
        return ((TextView) tab.findViewById(R.id.emptytext)).getText().toString();
    }

    @Test
    public void syncCopiesThePhonesContactsAndTheListReloads() throws Exception {
        // Before the first sync the tab shows the no-contacts message, even though the provider
        // already holds three entries.
        assertEquals(host.getString(R.string.no_contact_saved), emptyText());

        sync();
        // After sync the empty layout is hidden and the list is shown.
        assertEquals(View.GONE, tab.findViewById(R.id.empty_lay).getVisibility());
    }

    @Test
    public void byOperatorAndByPlaceTheContactsFallUnderTheirHeaders() throws Exception {
        sync();

        shadowOf(host).clickMenuItem(R.id.operatorwise);
        // Grouped by operator, the headers come in operator-name order, each with a count of one.
        waitForRows("Airtel  (1)", "Asha Verma", "Tata Indicom  (1)", "Office", "Vodafone  (1)", "Ravi Kumar");
        shadowOf(host).clickMenuItem(R.id.locawise);
        // By place there are five rows: two headers and three contacts. The first header counts
        // two contacts, so it takes index 0, its contacts take 1 and 2, and the second header
        // falls at index 3.
        TabLoad.waitFor(() -> rows().size() == 5);
        assertEquals(Arrays.asList("Delhi  (2)", "Mumbai, Maharashtra  (1)"),
                Arrays.asList(rows().get(0), rows().get(3)));
    }

    @Test
    public void aReloadThatFailsLeavesTheShownRowsOpeningTheirContacts() throws Exception {
        // a US toll-free number, of no operator on record, which fails the by-operator load
        contacts.add("Kim Lee", "+18005550100");
        // The refresh is done by hand here because the expected rows now include a fourth contact
        // under its own header.
        shadowOf(host).clickMenuItem(R.id.refresh_contacts);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows("A  (1)", "Asha Verma", "K  (1)", "Kim Lee", "O  (1)", "Office", "R  (1)", "Ravi Kumar");

        shadowOf(host).clickMenuItem(R.id.operatorwise);
        // Waits until the most recent dialog has closed, which marks the end of the failed
        // by-operator load.
        TabLoad.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Child 1 is the first contact row under the "A" header; that it still opens the right
        // contact shows the earlier rows stayed in place.
        list.getChildAt(1).performClick();

        Intent open = shadowOf(host).getNextStartedActivity();
        // The captured intent is used to build the contact screen, so the test checks which
        // contact the intent carries.
        CallerContactViewActivity contact = Robolectric.buildActivity(CallerContactViewActivity.class, open).setup().get();
        assertEquals("Asha Verma", ((TextView) contact.findViewById(R.id.contact_view_name)).getText().toString());
    }

    @Test
    public void searchFindsByNameAndClosingItShowsAllAgain() throws Exception {
        sync();
        shadowOf(host).clickMenuItem(R.id.seacrh_contacts);
        EditText input = tab.findViewById(R.id.search_input);

        // A lowercase query matches a capitalised name, leaving one header and one row.
        input.setText("ravi");
        waitForRows("R  (1)", "Ravi Kumar");
        // A query with no match shows a message meant for search, not the no-contacts message.
        input.setText("Nobody");
        assertEquals(host.getString(R.string.no_contact_saved_seacrh), emptyText());

        tab.findViewById(R.id.search_close).performClick();
        waitForRows("A  (1)", "Asha Verma", "O  (1)", "Office", "R  (1)", "Ravi Kumar");
    }

    @Test
    public void addAsksTheContactsAppForANewContact() {
        shadowOf(host).clickMenuItem(R.id.add_contacts);

        ShadowActivity.IntentForResult add = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSERT, add.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, add.intent.getType());
    }

    @Test
    public void openingOneShowsItsNumberWithOperatorAndPlaceAndItsRowCallsIt() throws Exception {
        // CALL_PHONE is granted before anything else, so tapping the number below is expected to
        // start ACTION_CALL directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        sync();

        list.getChildAt(1).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(CallerContactViewActivity.class.getName(), open.getComponent().getClassName());
        CallerContactViewActivity contact = Robolectric.buildActivity(CallerContactViewActivity.class, open).setup().get();
        assertEquals("Asha Verma", ((TextView) contact.findViewById(R.id.contact_view_name)).getText().toString());
        // First row of the contact's numbers list.
        View number = ((RecyclerView) contact.findViewById(R.id.contact_view_numbers)).getChildAt(0);
        assertEquals("9810012345", ((TextView) number.findViewById(R.id.number_con)).getText().toString());
        // The operator line joins the operator and the place with " - ".
        assertEquals("Airtel - Delhi", ((TextView) number.findViewById(R.id.operator_con)).getText().toString());
        assertEquals("MOBILE", ((TextView) number.findViewById(R.id.type_con)).getText().toString());

        number.performClick();
        // The call intent is taken from the contact screen, not from the main activity.
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9810012345", call.getDataString());
    }
}
