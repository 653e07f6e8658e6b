/*
 * Fills the call-info table through helpers shared with CallerInfoCallDetailsTest, with two rows
 * for NUMBER and one for another number. It then opens the per-number log screen with NUMBER as
 * the "number" extra. The test checks that only the matching rows are listed, newest first, each
 * showing its type text and either the SMS direction or a formatted duration. The PLACENAME values
 * here are multiples of DAY, and the 2 * DAY row is expected at position 0, so that column decides
 * the order in this test.
 */
package com.eldetec.findnow.numberfinderapp.views;

import static com.eldetec.findnow.numberfinderapp.views.CallerInfoCallDetailsTest.DAY;
import static com.eldetec.findnow.numberfinderapp.views.CallerInfoCallDetailsTest.NUMBER;
import static com.eldetec.findnow.numberfinderapp.views.CallerInfoCallDetailsTest.insert;
import static com.eldetec.findnow.numberfinderapp.views.CallerInfoCallDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class CallerInfoNumLogsTest {

    @Test
    public void numberLogsListTheNumbersCallsAndMessagesNewestFirst() {
        // TIME 75 is expected below as "00:01:15": 75 seconds is 1 minute and 15 seconds.
        insert("callinfotable", "NUMBER", NUMBER, "CALLTYPE", 1, "PLACENAME", DAY, "TIME", 75);
        insert("callinfotable", "NUMBER", NUMBER, "CALLTYPE", 200, "PLACENAME", 2 * DAY, "TIME", 0);
        // This row has a different number, so it must be left out; the item count of 2 checks
        // that.
        insert("callinfotable", "NUMBER", "9001234567", "CALLTYPE", 2, "PLACENAME", 3 * DAY, "TIME", 10);
        // as a call-log row and the caller details screen send it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallerInfoNumLogs.class).putExtra("number", NUMBER);
        CallerInfoNumLogs activity = Robolectric.buildActivity(CallerInfoNumLogs.class, intent).setup().visible().get();
        // Idling lets the list's loading and binding finish before the view holders are read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.number_logs_list);
        assertEquals(2, list.getAdapter().getItemCount());
        View sms = list.findViewHolderForAdapterPosition(0).itemView;
        // The CALLTYPE 200 row is expected to show as an SMS conversation, with SENT in the date
        // slot.
        assertEquals("Sms Conversation SENT", text(sms, R.id.callertypetext) + " " + text(sms, R.id.smsdate));
        View call = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Recieved Call 00:01:15", text(call, R.id.callertypetext) + " " + text(call, R.id.callduration));
        // With rows present, the empty-state view must be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.number_logs_empty).getVisibility());
    }
}
