/*
 * Tracks one call at a time through the phone broadcasts. The outgoing-call broadcast sets the
 * outgoing flag and starts the outgoing service with the dialled number. RINGING records the
 * number, the ring time and the block check. OFFHOOK marks the call answered. IDLE chooses the
 * after-call action from these flags, then clears the outgoing flag and the ringing number.
 * isBlocked reads the block table, endCall hangs up, and openCallDetails reads the call log and
 * the number lookups before it opens the details screen.
 */
package com.eldetec.findnow.numberfinderapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.eldetec.findnow.numberfinderapp.history.CallDatabase;
import com.eldetec.findnow.numberfinderapp.model.KeyValue;
import com.eldetec.findnow.numberfinderapp.model.NamePair;
import com.eldetec.findnow.numberfinderapp.utils.ContactLookup;
import com.eldetec.findnow.numberfinderapp.utils.NumberLocator;
import com.eldetec.findnow.numberfinderapp.views.CallerInfoCallDetails;

/**
 * The phone's call events: a placed call starts the outgoing-call popup and its end the after-call
 * work; a call from a blocked number is ended and recorded; a missed or rejected incoming call
 * opens the caller details. A new receiver hears each broadcast, so the call in progress is static.
 */
public class CallStateReceiver extends BroadcastReceiver {

    /**
     * Set by the outgoing-call broadcast and cleared at IDLE; while it is true, IDLE goes to the
     * outgoing service instead of the missed-call path.
     */
    private static boolean outgoing;
    /**
     * Number of the ring in progress; null before any ring and after IDLE, and comparing against
     * it drops a repeated RINGING broadcast.
     */
    private static String ringingNumber;
    /**
     * False from each new ring until OFFHOOK; an IDLE that finds it still false means the ring was
     * missed or rejected.
     */
    private static boolean answered;
    /**
     * Result of the block check for the current ring; a blocked ring opens no details at IDLE
     * because it was already recorded.
     */
    private static boolean blocked;
    /**
     * Start of the current ring in milliseconds; openCallDetails only looks at call-log rows from
     * 10 seconds before it.
     */
    private static long ringTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The outgoing-call broadcast carries the dialled number and no state, so it is handled on
        // its own and returns early.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            outgoing = true;
            Intent start = new Intent(context, CallerDataInfoEntrySerOutGoing.class);
            start.putExtra(Intent.EXTRA_PHONE_NUMBER, intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
            context.startService(start);
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // from API 29 each state comes twice, once without the number
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // A RINGING with no number, or with the number already held, is the repeated copy and
            // is ignored, so each ring is set up once.
            if (number == null || number.equals(ringingNumber)) {
                return;
            }
            ringingNumber = number;
            answered = false;
            ringTime = System.currentTimeMillis();
            blocked = isBlocked(context, number);
            // The call is ended before the blocked-call service is started, so the ring stops
            // without waiting on the record.
            if (blocked) {
                endCall(context);
                Intent record = new Intent(context, CallerBlockedInfoEntrySer.class);
                record.putExtra("incoming_number", number);
                context.startService(record);
            }
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // Also set during outgoing calls, but it is only read on the incoming path.
            answered = true;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // A placed call's end starts the outgoing service again, this time with the
            // android.ardent.shuting extra instead of a number.
            if (outgoing) {
                Intent end = new Intent(context, CallerDataInfoEntrySerOutGoing.class);
                end.putExtra("android.ardent.shuting", "shuting");
                context.startService(end);
            } else if (ringingNumber != null && !answered && !blocked) {
                openCallDetails(context, ringingNumber);
            }
            // Reset after every IDLE so the next call starts clean; answered and blocked are reset
            // by the next ring instead.
            outgoing = false;
            ringingNumber = null;
        }
    }

    /**
     * True when blockedtb has a row whose BNUMBER equals the number exactly; the database is
     * closed in finally even if the query throws.
     */
    private static boolean isBlocked(Context context, String number) {
        CallDatabase callDb = new CallDatabase(context);
        try {
            callDb.open();
            Cursor cursor = callDb.query("blockedtb", "BNUMBER = ?", number);
            boolean found = cursor.getCount() > 0;
            cursor.close();
            return found;
        } finally {
            callDb.close();
        }
    }

    /** Only API 28 and later let an app end a call (with ANSWER_PHONE_CALLS). */
    private static void endCall(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
            } catch (SecurityException e) {
            }
        }
    }

    /** callType 10 missed, 20 rejected (the call log's type for this ring, when already written). */
    private static void openCallDetails(Context context, String number) {
        int type = CallLog.Calls.MISSED_TYPE;
        // Takes the newest call-log row for this number dated from 10 seconds before the ring.
        // Example: a ring at 1000000 ms queries date >= 990000. Any failure leaves the missed
        // type.
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.TYPE}, "number = ? AND date >= ?",
                new String[]{number, String.valueOf(ringTime - 10000)}, "date DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                type = cursor.getInt(0);
            }
        } catch (Exception e) {
        }
        // A null contact sends a null mName.
        KeyValue contact = ContactLookup.findContactInfo(context, number);
        NamePair place = NumberLocator.lookupNumber(number, context);
        Intent details = new Intent(context, CallerInfoCallDetails.class);
        details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        details.putExtra("statusnumber", number);
        details.putExtra("mName", contact == null ? null : contact.getKey());
        // Only the call log's rejected type gives 20; any other type, or no row at all, gives 10.
        details.putExtra("callType", type == CallLog.Calls.REJECTED_TYPE ? 20 : 10);
        details.putExtra("callOp", place.getSecond());
        details.putExtra("callLoc", place.getFirst());
        context.startActivity(details);
    }
}
