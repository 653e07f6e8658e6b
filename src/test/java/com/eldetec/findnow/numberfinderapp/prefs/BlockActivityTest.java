/*
 * Follows a blocked number through one incoming call. The number is added on BlockActivity and
 * shows up in its list. A ringing state from that number must start CallerBlockedInfoEntrySer,
 * which the test then runs by hand. The phone log then records a rejected call, and going idle
 * must start no activity. When the screen comes back, its blocked-calls list holds an entry for
 * the number, and the row's remove button empties the blocked list. Phone states are sent through
 * CallStateReceiverTest.phoneState.
 */
package com.eldetec.findnow.numberfinderapp.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.eldetec.findnow.numberfinderapp.service.CallStateReceiverTest.phoneState;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.CallLogTestProvider;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.service.CallerBlockedInfoEntrySer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class BlockActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void blockedNumberCallingInEndsUpInTheBlockedCallHistory() {
        // The call-log provider has to be installed before the screen or the service reads it.
        CallLogTestProvider.install();
        ActivityController<BlockActivity> screen = Robolectric.buildActivity(BlockActivity.class).setup();
        BlockActivity activity = screen.get();
        ((EditText) activity.findViewById(R.id.block_number_input)).setText("9811012345");
        activity.findViewById(R.id.block_add).performClick();
        ListView blocked = activity.findViewById(R.id.blocked_list);
        assertEquals("9811012345", blocked.getAdapter().getItem(0));
        // The screen is paused and stopped while the call happens; its blocked-call history is
        // only checked after it starts and resumes again.
        screen.pause().stop();

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "9811012345");
        // Robolectric records started services without running them, so the intent is taken from
        // the queue and checked for the expected component.
        Intent record = shadowOf(app).getNextStartedService();
        assertEquals(CallerBlockedInfoEntrySer.class.getName(), record.getComponent().getClassName());
        // The recorded intent is run by hand through create and startCommand.
        Robolectric.buildService(CallerBlockedInfoEntrySer.class, record).create().startCommand(0, 1);
        // The rejected call has a duration of 0.
        CallLogTestProvider.addCall("9811012345", CallLog.Calls.REJECTED_TYPE, 0);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // When the call ends, no screen is expected to open for a blocked caller.
        assertNull(shadowOf(app).getNextStartedActivity());

        screen.start().resume();
        ListView calls = activity.findViewById(R.id.blocked_calls_list);
        assertEquals(1, calls.getAdapter().getCount());
        // Each history entry begins with the number and then a newline.
        assertTrue(((String) calls.getAdapter().getItem(0)).startsWith("9811012345\n"));

        // The ListView only creates child rows once it is populated, so without this getChildAt(0)
        // would be null.
        shadowOf(blocked).populateItems();
        blocked.getChildAt(0).findViewById(R.id.block_row_remove).performClick();
        assertEquals(0, blocked.getAdapter().getCount());
    }
}
