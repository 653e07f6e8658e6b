/*
 * Checks that a ringing call followed by a return to idle, both sent as phone-state broadcasts,
 * opens the caller details screen for the number. The screen is started with the number, the call
 * type, and the operator and place found for the number.
 */
package com.eldetec.findnow.numberfinderapp.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class CallStateReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's call-state broadcast, as the host sends it. */
    public static void phoneState(String state, String number) {
        // Idling the main looper after sending lets the receiver run before the helper returns, so
        // the test can read what it started.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void missedCallOpensCallerDetailsForTheNumber() {
        // Only the ringing broadcast carries the number. The idle one carries null, so the number
        // in the details can only come from the earlier event.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "9810012345");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals("com.eldetec.findnow.numberfinderapp.views.CallerInfoCallDetails", details.getComponent().getClassName());
        assertEquals("9810012345", details.getStringExtra("statusnumber"));
        // The default of -14 makes a missing extra fail the check instead of passing as 10.
        assertEquals(10, details.getIntExtra("callType", -14));
        // The operator and place come from the number's 98100 series, which NumberLocatorTest maps
        // to Airtel in Delhi.
        assertEquals("Airtel", details.getStringExtra("callOp"));
        assertEquals("Delhi", details.getStringExtra("callLoc"));
    }
}
