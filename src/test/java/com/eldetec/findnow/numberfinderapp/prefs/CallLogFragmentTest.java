/*
 * Drives the call-log tab of CallLogListActivity from end to end. Helpers install the call-log and
 * SMS providers and a PhoneBook provider, fill them, open the activity, dismiss its opening
 * dialog, and wait through TabLoad until the RecyclerView shows a given number of rows. Tests then
 * act through menus, row clicks, long clicks and dialogs. They check three things: the row texts
 * read through CallLogViewHolder, the app's own tables read with raw SQL through a separate
 * CallDatabase, and the intents the host starts. Holders are fetched only after the main looper
 * runs for 20 ms, so pending relayouts have landed.
 */
package com.eldetec.findnow.numberfinderapp.prefs;

import static com.eldetec.findnow.numberfinderapp.views.CallerInfoCallDetailsTest.tapSlice;
import static com.eldetec.findnow.numberfinderapp.views.CallerInfoCallDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.CallLogTestProvider;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.SmsTestProvider;
import com.eldetec.findnow.numberfinderapp.history.CallDatabase;
import com.eldetec.findnow.numberfinderapp.storage.AppPreferences;
import com.eldetec.findnow.numberfinderapp.viewholders.CallLogViewHolder;
import com.eldetec.findnow.numberfinderapp.viewholders.CategoryViewHolder;
import com.eldetec.findnow.numberfinderapp.views.BackUpNRestoreActivity;
import com.eldetec.findnow.numberfinderapp.views.CallLogListActivity;
import com.eldetec.findnow.numberfinderapp.views.CallLogMapActivity;
import com.eldetec.findnow.numberfinderapp.views.CallLogStaticsCall;
import com.eldetec.findnow.numberfinderapp.views.CallerInfoNumLogs;
import com.github.mikephil.charting.charts.PieChart;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class CallLogFragmentTest {

    /**
     * Only ASHA resolves to a name through PhoneBook. MUMBAI keeps its leading zero and UNKNOWN
     * has no contact. The expected place text differs for each of the three.
     */
    private static final String ASHA = "+919810012345";
    private static final String MUMBAI = "02261234567";
    private static final String UNKNOWN = "9001234567";

    private CallLogListActivity host;
    private RecyclerView list;

    /** The phone book: one contact, Asha, found by the phone-lookup query. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor needs column names, so a null projection gets a single _id column. The
            // row added below has four values, and addRow throws IllegalArgumentException when the
            // column count differs, so lookups must ask for exactly four columns.
            MatrixCursor rows = new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
            // Only a phone_lookup path whose last segment equals ASHA exactly matches; any other
            // form of the number gets an empty cursor.
            if (uri.getPath().startsWith("/phone_lookup/") && ASHA.equals(uri.getLastPathSegment())) {
                rows.addRow(new Object[]{"Asha", "7", null, null});
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored: insert returns null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's log holds a received call from a contact, a missed and (newest) a dialled call. */
    private static void threeCalls() {
        // The providers are installed before any calls are added. The calls are dated 1000, 2000
        // and 3000, so the newest-first list reads UNKNOWN, MUMBAI, ASHA.
        CallLogTestProvider.install();
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        CallLogTestProvider.addCall(ASHA, CallLog.Calls.INCOMING_TYPE, 60, 1000L);
        CallLogTestProvider.addCall(MUMBAI, CallLog.Calls.MISSED_TYPE, 0, 2000L);
        CallLogTestProvider.addCall(UNKNOWN, CallLog.Calls.OUTGOING_TYPE, 30, 3000L);
    }

    private void showTabWithThreeCalls() throws Exception {
        threeCalls();
        showTab(3);
    }

    /** A received call, then the phone's messages, readable: two sent, one received, a draft left out. */
    private void showTabWithMessages() throws Exception {
        CallLogTestProvider.install();
        SmsTestProvider.install();
        // Without READ_SMS the tab is not expected to read messages at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        CallLogTestProvider.addCall(ASHA, CallLog.Calls.INCOMING_TYPE, 60, 1000L);
        // Newest first, the expected rows are MUMBAI (inbox, 4000), UNKNOWN (sent, 3000) and ASHA
        // (call, 1000). The draft at 5000 is the newest item but adds no row.
        SmsTestProvider.addSms(MUMBAI, Telephony.Sms.MESSAGE_TYPE_SENT, 2000L);
        SmsTestProvider.addSms(UNKNOWN, Telephony.Sms.MESSAGE_TYPE_SENT, 3000L);
        SmsTestProvider.addSms(MUMBAI, Telephony.Sms.MESSAGE_TYPE_INBOX, 4000L);
        SmsTestProvider.addSms("9812345678", Telephony.Sms.MESSAGE_TYPE_DRAFT, 5000L);
        showTab(3);
    }

    private void showTab(int rows) throws Exception {
        // the main screen, as the launcher opens it for a returning user, shows the call-log tab
        host = Robolectric.buildActivity(CallLogListActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        list = host.findViewById(R.id.calllog_rcy_view);
        waitForRows(rows);
    }

    private void waitForRows(int rows) throws Exception {
        // Both the adapter count and the number of laid-out children must reach the target, so
        // every row has a holder before texts() walks them.
        TabLoad.waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    /** The row's views carry their position as id once bound, so they are reached through the holder. */
    private CallLogViewHolder holder(int position) {
        // a frame passes: a list changed on the main looper is laid out again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Returns null for a position that is not laid out.
        return (CallLogViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private View row(int position) {
        return holder(position).itemView;
    }

    /**
     * Collects one text per adapter row. A view that is not shown gives null, and the group tests
     * use that to mean "no group".
     */
    private List<String> texts(Function<CallLogViewHolder, TextView> view) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = view.apply(holder(i));
            texts.add(text.isShown() ? text.getText().toString() : null);
        }
        return texts;
    }

    /**
     * A separate CallDatabase reads what the app has stored. Columns are joined with single
     * spaces, and a null column appears as "null" because StringBuilder.append of a null String
     * writes that word; for example, a blocked number with no name reads "02261234567 null".
     */
    private static List<String> select(String sql) {
        CallDatabase db = new CallDatabase(RuntimeEnvironment.getApplication());
        db.open();
        Cursor cursor = db.rawQuery(sql);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.append(i == 0 ? "" : " ").append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        db.close();
        return rows;
    }

    private void menu(int id) throws Exception {
        shadowOf(host).clickMenuItem(id);
        // Idling lets the work posted by the menu item run before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialog() {
        // A dialog opened by a click may be posted, so the looper is idled before the latest
        // dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the row's option popup, taps one action in it, and returns the next started activity's
     * intent, or null when the action starts none.
     */
    private Intent popupAction(int position, int action) {
        holder(position).getOptionTypeLayout().performClick();
        dialog().findViewById(action).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    /** The delete dialog with "App call log" ticked, for the selected rows. */
    private void deleteSelectedFromAppLog() {
        deleteSelectedTicking(R.id.delete_applogs);
    }

    /** The delete dialog, its boxes tapped in this order, for the selected rows. */
    private void deleteSelectedTicking(int... boxes) {
        // Each box click toggles that box, so the order matters. For example, delete_alllogs
        // followed by delete_applogs is expected to leave the app log unticked.
        host.findViewById(R.id.delete_toolbar_op).performClick();
        AlertDialog choice = (AlertDialog) dialog();
        for (int box : boxes) {
            choice.findViewById(box).performClick();
        }
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The numbers in the phone's call log. */
    private static List<String> phoneLog() {
        // Sorting by number keeps comparisons independent of insertion order.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(CallLog.Calls.CONTENT_URI, new String[]{"number"}, null, null, "number");
        List<String> numbers = new ArrayList<>();
        while (cursor.moveToNext()) {
            numbers.add(cursor.getString(0));
        }
        cursor.close();
        return numbers;
    }

    /** The statistics screen as the row menu opens it. */
    private View statistics(int position) {
        Intent intent = popupAction(position, R.id.number_statistics);
        // The screen is made visible and the looper idled before its chart slices are tapped.
        CallLogStaticsCall screen = Robolectric.buildActivity(CallLogStaticsCall.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getWindow().getDecorView();
    }

    @Test
    public void listsThePhonesCallsWithTypeNameAndPlaceOnceEachAndCanShowUnknownNumbersOnly() throws Exception {
        threeCalls();
        // an earlier call from Asha: one row per number, her totals in one record
        CallLogTestProvider.addCall(ASHA, CallLog.Calls.INCOMING_TYPE, 20, 500L);
        showTab(3);

        assertEquals(List.of(UNKNOWN, MUMBAI, "Asha"), texts(CallLogViewHolder::getNumberText));
        assertEquals(List.of("Unknown - Unknown", "Tata Indicom - Mumbai, Maharashtra", "Airtel - Delhi"),
                texts(CallLogViewHolder::getPlaceNameText));
        int[] icons = {R.drawable.ic_call_made_black_24dp, R.drawable.ic_call_missed_black_24dp,
                R.drawable.ic_call_received_black_24dp};
        for (int i = 0; i < 3; i++) {
            ImageView type = holder(i).getCallTypeIcon();
            assertEquals(icons[i], shadowOf(type.getDrawable()).getCreatedFromResId());
        }
        // each call stored once; only the missed one counts as missed
        assertEquals(4, select("SELECT * FROM callinfotable").size());
        // The totals trace to ASHA with 2 received, MUMBAI with 1 missed, and UNKNOWN with 1
        // dialled.
        assertEquals(List.of("+919810012345 0 0 2", "02261234567 1 0 0", "9001234567 0 1 0"),
                select("SELECT NUMBER, CMISSNO, CDAILNO, CRECVNO FROM calldetail ORDER BY NUMBER"));

        // The unknown-only filter drops the contact's row and saves the choice under
        // show_calllog_numbers.
        menu(R.id.menu_showunknown);
        waitForRows(2);
        assertEquals(List.of(UNKNOWN, MUMBAI), texts(CallLogViewHolder::getNumberText));
        assertTrue(AppPreferences.getInstance(host).getBoolean("show_calllog_numbers", false));
    }

    @Test
    public void missedFilterShowsTheMissedCall() throws Exception {
        showTabWithThreeCalls();

        menu(R.id.menu_miss_call);
        waitForRows(1);

        assertEquals(List.of(MUMBAI), texts(CallLogViewHolder::getNumberText));
        assertEquals("Missed calls", host.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void smsFiltersListThePhonesMessagesAndTheTabShownAgainTakesOnlyNewOnes() throws Exception {
        showTabWithMessages();
        assertEquals(List.of(MUMBAI, UNKNOWN, ASHA), texts(CallLogViewHolder::getNumberText));

        // The sent filter lists UNKNOWN (3000) before MUMBAI (2000). The received filter keeps
        // only MUMBAI's inbox message; the draft is not counted.
        menu(R.id.menu_sms_send);
        waitForRows(2);
        assertEquals(List.of(UNKNOWN, MUMBAI), texts(CallLogViewHolder::getNumberText));
        menu(R.id.menu_sms_recv);
        waitForRows(1);
        assertEquals(List.of(MUMBAI), texts(CallLogViewHolder::getNumberText));

        // a message received since and a call logged after it ended, older than the newest message
        SmsTestProvider.addSms(ASHA, Telephony.Sms.MESSAGE_TYPE_INBOX, 6000L);
        CallLogTestProvider.addCall(UNKNOWN, CallLog.Calls.OUTGOING_TYPE, 30, 3500L);
        TabLayout tabs = host.findViewById(R.id.tablayout_op);
        // Leaving the tab and coming back reloads it while the received filter stays in force, so
        // ASHA's new message at 6000 lists above MUMBAI's at 4000.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        waitForRows(2);

        assertEquals(List.of(ASHA, MUMBAI), texts(CallLogViewHolder::getNumberText));
        // Six rows trace as the four stored before (one call and three messages), plus the new
        // message, plus the call at 3500, which is taken in even though it is older than the
        // newest message.
        assertEquals(6, select("SELECT * FROM callinfotable").size());
        assertEquals(List.of("+919810012345 1 0", "02261234567 1 1", "9001234567 0 1"),
                select("SELECT NUMBER, SMSREC, SMSSEN FROM calldetail ORDER BY NUMBER"));
    }

    @Test
    public void messagesOfRowsDeletedFromTheAppLogAreNotTakenAgainButANewOneIs() throws Exception {
        CallLogTestProvider.install();
        SmsTestProvider.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        // Messages fall 3.5 and 4.5 hours back (7*hour/2 and 9*hour/2), between the calls at 1, 4
        // and 5 hours back.
        long hour = 3_600_000L, now = System.currentTimeMillis();
        CallLogTestProvider.addCall(ASHA, CallLog.Calls.INCOMING_TYPE, 60, now - hour);
        CallLogTestProvider.addCall("9001122334", CallLog.Calls.OUTGOING_TYPE, 30, now - 4 * hour);
        CallLogTestProvider.addCall("+919820098765", CallLog.Calls.REJECTED_TYPE, 0, now - 5 * hour);
        SmsTestProvider.addSms("9001122334", Telephony.Sms.MESSAGE_TYPE_SENT, now - 7 * hour / 2);
        SmsTestProvider.addSms("+919820098765", Telephony.Sms.MESSAGE_TYPE_INBOX, now - 9 * hour / 2);
        showTab(3);
        assertEquals(List.of(ASHA, "9001122334", "+919820098765"), texts(CallLogViewHolder::getNumberText));

        // The long click starts selection with row 1; the plain click on row 2 adds it.
        row(1).performLongClick();
        row(2).performClick();
        deleteSelectedFromAppLog();
        waitForRows(1);

        // the tab shown again after a new message from one of them
        SmsTestProvider.addSms("9001122334", Telephony.Sms.MESSAGE_TYPE_INBOX, System.currentTimeMillis());
        TabLayout tabs = host.findViewById(R.id.tablayout_op);
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        waitForRows(2);

        assertEquals(List.of("9001122334", ASHA), texts(CallLogViewHolder::getNumberText));
        // For the two deleted numbers, the only stored row is the new message with the type value
        // 100; their earlier messages are not taken in again.
        assertEquals(List.of("9001122334 100"),
                select("SELECT NUMBER, CALLTYPE FROM callinfotable WHERE NUMBER IN ('9001122334', '+919820098765')"));
    }

    @Test
    public void numberStatisticsCountItsMessagesAndItsLogsListThem() throws Exception {
        showTabWithMessages();

        // Row 0 is MUMBAI, whose newest item is its inbox message at 4000.
        Intent statistics = popupAction(0, R.id.number_statistics);
        View screen = Robolectric.buildActivity(CallLogStaticsCall.class, statistics).setup().visible().get()
                .getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        // Slice 4 is expected to count sent messages and slice 5 received ones, one each for
        // MUMBAI.
        tapSlice(screen.findViewById(R.id.chart1), 4);
        assertEquals("SMS Sent::1", text(screen, R.id.chart_info));
        tapSlice(screen.findViewById(R.id.chart1), 5);
        assertEquals("SMS Received::1", text(screen, R.id.chart_info));

        row(0).performClick();
        CallerInfoNumLogs logs = Robolectric.buildActivity(CallerInfoNumLogs.class, shadowOf(host).getNextStartedActivity())
                .setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = logs.findViewById(R.id.number_logs_list);
        assertEquals(2, rows.getAdapter().getItemCount());
        View received = rows.findViewHolderForAdapterPosition(0).itemView;
        // Of MUMBAI's two logged messages, the received one lists first and the sent one second.
        assertEquals("Sms Conversation RECEIVED", text(received, R.id.callertypetext) + " " + text(received, R.id.smsdate));
        View sent = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Sms Conversation SENT", text(sent, R.id.callertypetext) + " " + text(sent, R.id.smsdate));
    }

    @Test
    public void searchFindsACallByNumberAndTellsWhenNothingMatches() throws Exception {
        showTabWithThreeCalls();
        menu(R.id.action_search);
        EditText input = host.findViewById(R.id.search_input);

        // "2261" is a substring of MUMBAI only.
        input.setText("2261");
        waitForRows(1);
        assertEquals(List.of(MUMBAI), texts(CallLogViewHolder::getNumberText));

        // With no match, the empty layout shows the search message instead of rows.
        input.setText("555");
        assertEquals(View.VISIBLE, host.findViewById(R.id.call_emptylayout).getVisibility());
        assertEquals("No call matches the search", ((TextView) host.findViewById(R.id.emptytext)).getText().toString());

        // Closing the search restores all three rows and hides the empty layout again.
        host.findViewById(R.id.search_close).performClick();
        waitForRows(3);
        assertEquals(View.GONE, host.findViewById(R.id.call_emptylayout).getVisibility());
    }

    @Test
    public void twoSelectedRowsDeletedFromTheAppLogAreGone() throws Exception {
        showTabWithThreeCalls();
        TextView selectAll = host.findViewById(R.id.select_all);

        // A long click starts selection mode and shows the top bar. Select all toggles its label,
        // and a second tap clears the selection before rows 0 and 1 are picked, giving "2 of 3
        // selected".
        row(0).performLongClick();
        assertEquals(View.VISIBLE, host.findViewById(R.id.custom_lay_top).getVisibility());
        selectAll.performClick();
        assertEquals("Deselect all", selectAll.getText().toString());
        selectAll.performClick();
        row(0).performClick();
        row(1).performClick();
        assertEquals("2 of 3 selected", selectAll.getText().toString());

        deleteSelectedFromAppLog();
        // A progress dialog is shown during the delete and dismissed once the rows are gone.
        assertTrue(dialog() instanceof ProgressDialog);
        waitForRows(1);

        assertFalse(dialog().isShowing());
        assertEquals(List.of("Asha"), texts(CallLogViewHolder::getNumberText));
        assertEquals(List.of(ASHA), select("SELECT NUMBER FROM callinfotable"));
        // Only ASHA remains in the list and in callinfotable, and the selection bar is hidden.
        assertEquals(View.GONE, host.findViewById(R.id.custom_lay_top).getVisibility());
    }

    @Test
    public void allTickedThenTheAppLogUntickedDeletesFromThePhonesLogAndTheHistoryOnly() throws Exception {
        // With WRITE_CALL_LOG granted, the phone's log can be changed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALL_LOG);
        showTabWithThreeCalls();

        row(1).performLongClick();
        deleteSelectedTicking(R.id.delete_alllogs, R.id.delete_applogs);
        TabLoad.waitFor(() -> !dialog().isShowing());
        waitForRows(3);

        // MUMBAI stays in callinfotable and the list keeps three rows, but it leaves calldetail
        // and the phone's log.
        assertEquals(List.of(ASHA, MUMBAI, UNKNOWN), select("SELECT NUMBER FROM callinfotable ORDER BY NUMBER"));
        assertEquals(List.of(ASHA, UNKNOWN), select("SELECT NUMBER FROM calldetail ORDER BY NUMBER"));
        assertEquals(List.of(ASHA, UNKNOWN), phoneLog());
    }

    @Test
    public void withoutTheCallLogWritePermissionTheRowsStillGoFromTheAppLog() throws Exception {
        // No WRITE_CALL_LOG here, so MUMBAI leaves the app log while the phone's log keeps all
        // three numbers.
        showTabWithThreeCalls();

        row(1).performLongClick();
        deleteSelectedTicking(R.id.delete_phonelogs, R.id.delete_applogs);
        waitForRows(2);

        assertEquals(List.of(UNKNOWN, "Asha"), texts(CallLogViewHolder::getNumberText));
        assertEquals(List.of(ASHA, UNKNOWN), select("SELECT NUMBER FROM callinfotable ORDER BY NUMBER"));
        assertEquals(List.of(ASHA, MUMBAI, UNKNOWN), phoneLog());
    }

    @Test
    public void rowsAddedToGroupsShowThemAndARemovedGroupGoes() throws Exception {
        showTabWithThreeCalls();

        // a new group for the first row
        row(0).performLongClick();
        host.findViewById(R.id.add_group_op).performClick();
        AlertDialog naming = (AlertDialog) dialog();
        ((EditText) naming.findViewById(R.id.group_name)).setText("Family");
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TabLoad.waitFor(() -> "Family".equals(texts(CallLogViewHolder::getGroupText).get(0)));
        assertEquals(Arrays.asList("Family", null, null), texts(CallLogViewHolder::getGroupText));

        // the stored group is offered for the next one
        row(2).performLongClick();
        host.findViewById(R.id.add_group_op).performClick();
        ListView groups = ((AlertDialog) dialog()).getListView();
        assertEquals("Family", groups.getAdapter().getItem(0));
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        TabLoad.waitFor(() -> "Family".equals(texts(CallLogViewHolder::getGroupText).get(2)));
        assertEquals(Arrays.asList("Family", null, "Family"), texts(CallLogViewHolder::getGroupText));

        // the first row's groups; its only tag removed
        holder(0).getGroupText().performClick();
        RecyclerView tags = dialog().findViewById(R.id.tag_group_rcy);
        CategoryViewHolder tag = (CategoryViewHolder) tags.findViewHolderForAdapterPosition(0);
        assertEquals("Family", tag.getCategoryName().getText().toString());
        tag.getDeleteLayout().performClick();
        TabLoad.waitFor(() -> texts(CallLogViewHolder::getGroupText).get(0) == null);

        assertEquals(Arrays.asList(null, null, "Family"), texts(CallLogViewHolder::getGroupText));
        assertEquals(List.of(ASHA + " Family"), select("SELECT qcontact_number, qcontact_group FROM quicktb"));
    }

    @Test
    public void aRowDeletedAfterAnotherWasGroupedIsTheOnlyOneGone() throws Exception {
        showTabWithThreeCalls();
        row(0).performLongClick();
        host.findViewById(R.id.add_group_op).performClick();
        AlertDialog naming = (AlertDialog) dialog();
        ((EditText) naming.findViewById(R.id.group_name)).setText("Work");
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TabLoad.waitFor(() -> "Work".equals(texts(CallLogViewHolder::getGroupText).get(0)));

        // Deleting MUMBAI leaves UNKNOWN's "Work" tag in quicktb untouched.
        row(1).performLongClick();
        deleteSelectedFromAppLog();
        waitForRows(2);

        assertEquals(List.of(UNKNOWN, "Asha"), texts(CallLogViewHolder::getNumberText));
        assertEquals(List.of(ASHA, UNKNOWN), select("SELECT NUMBER FROM callinfotable ORDER BY NUMBER"));
        assertEquals(List.of(UNKNOWN + " Work"), select("SELECT qcontact_number, qcontact_group FROM quicktb"));
    }

    @Test
    public void unknownNumbersOnlyStoredBeforeTheNextStartNarrowsItsFirstList() throws Exception {
        showTabWithThreeCalls();
        // The preference is set directly, and a second activity is built; its opening dialog is
        // not dismissed before the list is read.
        AppPreferences.getInstance(host).put("show_calllog_numbers", true);

        // the next start lists the stored rows before it imports newer calls
        host = Robolectric.buildActivity(CallLogListActivity.class).setup().get();
        list = host.findViewById(R.id.calllog_rcy_view);
        TabLoad.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The first list comes from stored rows with the unknown-only preference applied, so ASHA
        // is left out.
        assertEquals(List.of(UNKNOWN, MUMBAI), texts(CallLogViewHolder::getNumberText));
    }

    @Test
    public void rowTapOpensTheNumberLogsAndTheMapActionTheMapWithNumberAndPlace() throws Exception {
        showTabWithThreeCalls();

        // Row 1 is MUMBAI; tapping it opens CallerInfoNumLogs with the number as the "number"
        // extra.
        row(1).performClick();
        Intent logs = shadowOf(host).getNextStartedActivity();
        assertEquals(CallerInfoNumLogs.class.getName(), logs.getComponent().getClassName());
        assertEquals(MUMBAI, logs.getStringExtra("number"));

        Intent map = popupAction(1, R.id.google_maps);
        assertEquals(CallLogMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(MUMBAI, map.getStringExtra("mNumber"));
        assertEquals("Mumbai, Maharashtra", map.getStringExtra("mMapStateNameData"));
        // The map intent carries the place in the state extra and an empty city.
        assertEquals("", map.getStringExtra("mMapCityNameData"));
        assertEquals("Tata Indicom", map.getStringExtra("mMapOperatorNameData"));
        assertEquals("Tata Indicom", map.getStringExtra("mMapOperatorLogoData"));

        // a number of no known place has no map
        assertNull(popupAction(0, R.id.google_maps));
        TextView message = dialog().findViewById(android.R.id.message);
        assertEquals("Unidentified Caller", message.getText().toString());
    }

    @Test
    public void rowMenuCallsTextsAddsAContactBlocksAndShowsStatistics() throws Exception {
        showTabWithThreeCalls();

        Intent call = popupAction(1, R.id.call_number);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + MUMBAI, call.getDataString());
        assertEquals(MUMBAI, popupAction(1, R.id.sms_number).getStringExtra("address"));
        Intent contact = popupAction(1, R.id.save_number_ops);
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals(MUMBAI, contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        Intent statistics = popupAction(1, R.id.number_statistics);
        assertEquals(CallLogStaticsCall.class.getName(), statistics.getComponent().getClassName());
        assertEquals(MUMBAI, statistics.getBundleExtra("nextdata").getString("statusnumber"));

        // Blocking starts no activity; it stores MUMBAI with a null name, which reads as "null" in
        // select().
        assertNull(popupAction(1, R.id.block_num));
        assertEquals(List.of(MUMBAI + " null"), select("SELECT BNUMBER, BNAME FROM blockedtb"));
    }

    @Test
    public void statisticsOfNumbersWithoutPlusCountEveryImportedCall() throws Exception {
        CallLogTestProvider.install();
        // The third argument is the duration in seconds: 120 is expected to show as "2 Minutes"
        // and 45 as "45 Seconds".
        CallLogTestProvider.addCall("08041234567", CallLog.Calls.INCOMING_TYPE, 120, 1000L);
        CallLogTestProvider.addCall("08041234567", CallLog.Calls.OUTGOING_TYPE, 45, 2000L);
        CallLogTestProvider.addCall("08041234567", CallLog.Calls.REJECTED_TYPE, 0, 3000L);
        CallLogTestProvider.addCall("9886012345", CallLog.Calls.MISSED_TYPE, 0, 4000L);
        CallLogTestProvider.addCall("9886012345", CallLog.Calls.MISSED_TYPE, 0, 5000L);
        // Two numbers give two rows. 9886012345 is newest, at 5000, so it is row 0; 08041234567 is
        // row 1.
        showTab(2);

        View screen = statistics(1);
        assertEquals("2 Minutes", text(screen, R.id.total_incoming_mins) + " " + text(screen, R.id.total_incoming_view));
        assertEquals("45 Seconds", text(screen, R.id.total_outgoing_mins) + " " + text(screen, R.id.total_outgoing_view));
        PieChart chart = screen.findViewById(R.id.chart1);
        // 08041234567 has no missed call, so slice 0 has a zero angle; slices 1 to 3 hold one call
        // each.
        assertEquals(0f, chart.getDrawAngles()[0], 0f);
        String[] slices = {"Received Call::1", "Dialled Call::1", "Rejected Call::1"};
        for (int i = 1; i <= slices.length; i++) {
            tapSlice(chart, i);
            assertEquals(slices[i - 1], text(screen, R.id.chart_info));
        }

        screen = statistics(0);
        tapSlice(screen.findViewById(R.id.chart1), 0);
        // Both missed calls of 9886012345 are counted in slice 0.
        assertEquals("Missed Call::2", text(screen, R.id.chart_info));
    }

    @Test
    public void refreshFillsNamesAndPlacesOfStoredRowsAndUploadAsksTheHost() throws Exception {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        CallDatabase db = new CallDatabase(RuntimeEnvironment.getApplication());
        db.open();
        ContentValues stored = new ContentValues();
        stored.put("NUMBER", ASHA);
        stored.put("CALLTYPE", 1);
        stored.put("PLACENAME", 1000L);
        stored.put("log_association", "1");
        // The stored row has no name and no place, so the list first shows the raw number.
        db.insert("callinfotable", stored);
        db.close();
        showTab(1);
        assertEquals(List.of(ASHA), texts(CallLogViewHolder::getNumberText));

        menu(R.id.refresh_call_logs);
        // Refresh shows a progress dialog until the name from PhoneBook and the place are filled
        // in.
        assertTrue(dialog() instanceof ProgressDialog);
        TabLoad.waitFor(() -> texts(CallLogViewHolder::getNumberText).equals(List.of("Asha")));

        assertEquals(List.of("Airtel - Delhi"), texts(CallLogViewHolder::getPlaceNameText));
        assertFalse(dialog().isShowing());

        // The upload item opens BackUpNRestoreActivity.
        menu(R.id.upload_data);
        assertEquals(BackUpNRestoreActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
