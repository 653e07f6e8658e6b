/*
 * Drives outgoing-call handling from the broadcasts through to the popup, the database and the
 * save prompt. Before each test a local HTTP lookup server starts on the port of the app's lookup
 * URL, loaded from a one-row CSV file. dial sends the new-outgoing-call broadcast, checks that the
 * receiver started the service with the number, and runs that service through a ServiceController.
 * The popup is read back from the latest toast. The call-end test reuses one controller for two
 * dials so that both calls are pending on the same service.
 */
package com.eldetec.findnow.numberfinderapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.CallLogTestProvider;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.RequestPersonInfo2;
import com.eldetec.findnow.numberfinderapp.RequestPersonInfoListner;
import com.eldetec.findnow.numberfinderapp.history.CallDatabase;
import com.eldetec.findnow.numberfinderapp.utils.CarrierLogoResolver;
import com.eldetec.findnow.numberfinderapp.views.CallerSavePromptActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import lookupservice.CallerLookupServer;

@RunWith(AppTestRunner.class)
public class CallerDataInfoEntrySerOutGoingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server is started before each test and stopped after it, so each test starts with a
     * lookup that knows one number.
     */
    private HttpServer lookup;

    /** The lookup replacement, where the setting points; it knows one number. The phone has a usable SIM. */
    @Before
    public void startLookup() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        // Each row is a number, a name and an empty third column. Only 9810012345 is known, which
        // the unknown-number lookup test below relies on.
        File directory = File.createTempFile("directory", ".csv");
        Files.write(directory.toPath(), Collections.singletonList("9810012345,Asha Verma,"));
        // The port is read from the app's caller_lookup_url string, so the app's own requests
        // reach this server.
        lookup = CallerLookupServer.start(Uri.parse(app.getString(R.string.caller_lookup_url)).getPort(), directory);
    }

    @After
    public void stopLookup() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        lookup.stop(0);
    }

    /**
     * Idling after the broadcast runs the receivers and the main-thread work they post before the
     * caller inspects the result.
     */
    private void phone(Intent event) {
        app.sendBroadcast(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void phoneState(String state) {
        phone(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    /** Dials the number and runs the service the receiver starts. */
    private ServiceController<CallerDataInfoEntrySerOutGoing> dial(ServiceController<CallerDataInfoEntrySerOutGoing> service, String number) {
        // The receiver must start the service with the dialled number, which is checked before the
        // service is run.
        phone(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(number, started.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        // The first dial creates the service. Passing its controller back delivers the next call
        // to the same instance, as a second call placed during the first.
        if (service == null) {
            service = Robolectric.buildService(CallerDataInfoEntrySerOutGoing.class, started).create();
        }
        // The service runs only when startCommand is called; recording the started intent does not
        // run it.
        service.withIntent(started).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void outgoingCallShowsOperatorPlaceAndLookedUpName() throws Exception {
        // This is the number listed in the CSV, so the lookup should return its name.
        dial(null, "9810012345");

        View popup = ShadowToast.getLatestToast().getView();
        assertEquals("Airtel - Delhi", text(popup, R.id.caller_operator));
        ImageView logo = popup.findViewById(R.id.operator_imageview);
        assertEquals(View.VISIBLE, logo.getVisibility());
        // The logo must be the drawable CarrierLogoResolver gives for Airtel.
        assertEquals(CarrierLogoResolver.getLogoResId("Airtel"), shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals("Delhi", text(popup, R.id.customToastText));
        // The name arrives from the HTTP lookup on another thread. This polls up to 600 times at
        // 50 ms, about 30 seconds, idling the looper each time so the callback can update the
        // popup.
        for (int i = 0; i < 600 && !text(popup, R.id.callType).equals("Asha Verma"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Asha Verma", text(popup, R.id.callType));
    }

    @Test
    public void usNumberOfAnUnlistedSeriesShowsAnUnidentifiedCaller() {
        // The +1 999 series has no entry, so the popup shows placeholder texts and the raw number.
        dial(null, "+19995551234");

        View popup = ShadowToast.getLatestToast().getView();
        assertEquals("Unidentified Caller", text(popup, R.id.caller_operator));
        assertEquals("Unknown", text(popup, R.id.customToastText));
        assertEquals("+19995551234", text(popup, R.id.callType));
    }

    @Test
    public void operatorLogoSwitchOffLeavesTheLogoOut() {
        // commit writes synchronously, so the switch is off before dial runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("display_operatorlogo", false).commit();
        dial(null, "9810012345");
        assertEquals(View.GONE, ShadowToast.getLatestToast().getView().findViewById(R.id.operator_imageview).getVisibility());
    }

    @Test
    public void callEndWritesEachCallOnceAndPromptsToSaveUnknownNumbers() {
        // The call log provider is installed so the calls added below are what the service reads
        // when the calls end.
        CallLogTestProvider.install();
        // a second call placed while the first is on: both are pending when the calls end
        ServiceController<CallerDataInfoEntrySerOutGoing> service = dial(null, "9811055555");
        dial(service, "9810066666");
        // These durations are 30 and 65 seconds; 65 seconds is formatted as 00:01:05 in the second
        // prompt.
        CallLogTestProvider.addCall("9811055555", CallLog.Calls.OUTGOING_TYPE, 30);
        CallLogTestProvider.addCall("9810066666", CallLog.Calls.OUTGOING_TYPE, 65);
        // The idle broadcast makes the receiver start the service again with the shut-down extra,
        // checked next.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        Intent ended = shadowOf(app).getNextStartedService();
        assertEquals("shuting", ended.getStringExtra("android.ardent.shuting"));
        service.withIntent(ended).startCommand(0, 3);
        // Advancing the clock by 500 ms lets work delayed by up to that long run before the tables
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        CallDatabase db = new CallDatabase(app);
        db.open();
        // Each number must appear exactly once in both tables, even though the two pending calls
        // ended together.
        for (String number : new String[]{"9811055555", "9810066666"}) {
            assertEquals(1, db.query("callinfotable", "NUMBER = ?", number).getCount());
            assertEquals(1, db.query("calldetail", "NUMBER = ?", number).getCount());
        }
        db.close();

        // one prompt for each (the latest started comes out first)
        Intent prompt = shadowOf(app).getNextStartedActivity();
        // getNextStartedActivity returns the latest start first, so the first call's prompt comes
        // out before the second's.
        assertEquals("9811055555", prompt.getStringExtra("numberToSave"));
        prompt = shadowOf(app).getNextStartedActivity();
        assertEquals("9810066666", prompt.getStringExtra("numberToSave"));
        assertEquals("00:01:05", prompt.getStringExtra("callDur"));
        assertEquals("Delhi", prompt.getStringExtra("callLoc"));
        assertEquals("Airtel", prompt.getStringExtra("callOp"));

        // Building the prompt from the intent checks that the screen turns the callDur extra into
        // its duration line.
        CallerSavePromptActivity activity = Robolectric.buildActivity(CallerSavePromptActivity.class, prompt).setup().get();
        assertEquals("Call duration 00:01:05", text(activity.getWindow().getDecorView(), R.id.prompt_duration));
        // Save must open the contacts insert screen with the prompted number filled in.
        activity.findViewById(R.id.prompt_save).performClick();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("9810066666", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void lookupOfAnUnknownNumberAnswersNoNameOrPhoto() throws Exception {
        // Slot 0 marks that the callback ran, and slots 1 and 2 hold the name and image URL. An
        // array lets the anonymous listener write them.
        final String[] answer = new String[3];
        // This number is not in the CSV, so the lookup server has no entry for it.
        new RequestPersonInfo2(app, "+91", "9810077777", new RequestPersonInfoListner() {
            @Override
            public void requestCallback(String personNameResponse) {
            }

            @Override
            public void requestCallback(String name, String imageUrl) {
                answer[0] = "answered";
                answer[1] = name;
                answer[2] = imageUrl;
            }
        }).stringRequestInfo();
        // The reply comes on another thread, so this polls up to 600 times at 50 ms until the
        // callback has run.
        for (int i = 0; i < 600 && answer[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("answered", answer[0]);
        // An unknown number still answers, with a null name and a null image URL.
        assertNull(answer[1]);
        assertNull(answer[2]);
    }
}
