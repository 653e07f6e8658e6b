/*
 * Tests the contact view screen, which loads a contact from contactTable in CallDatabase by the
 * contact_id extra and lists its numbers and linked apps. Setup registers a contacts provider
 * holding Asha's number and a WhatsApp profile data row. It also installs a WhatsApp package with
 * a known label and icon, so the app row's label and icon come from the package manager, and
 * inserts the matching contactTable row. The tests tap the number row's SMS, pin and block
 * actions, then open the app's entries and one entry.
 */
package com.eldetec.findnow.numberfinderapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.history.CallDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class CallerContactViewActivityTest {

    /**
     * The MIME type of the data row linked to Asha; the view intent for an entry must carry it as
     * its type.
     */
    private static final String WHATSAPP_PROFILE = "vnd.android.cursor.item/vnd.com.whatsapp.profile";

    /**
     * A separate drawable instance, so assertSame proves the screen shows the package manager's
     * icon object itself.
     */
    private final Drawable whatsappIcon = new ColorDrawable(Color.GREEN);
    private CallDatabase database;

    /** Asha, as the contacts sync copies her, with a WhatsApp entry in the phone's contacts. */
    @Before
    public void ashaWithAWhatsAppEntry() {
        // Registering under ContactsContract.AUTHORITY sends the screen's contacts queries to this
        // host instead of a real provider.
        ContactsProviderHost contacts = Robolectric.setupContentProvider(ContactsProviderHost.class, ContactsContract.AUTHORITY);
        contacts.add("Asha Verma", "9810012345");
        contacts.link("Asha Verma", WHATSAPP_PROFILE, "com.whatsapp", "Message +91 98100 12345");
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        whatsapp.applicationInfo.nonLocalizedLabel = "WhatsApp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.whatsapp", whatsappIcon);

        database = new CallDatabase(RuntimeEnvironment.getApplication());
        database.open();
        ContentValues row = new ContentValues();
        row.put("contact_association", "1");
        row.put("contact_name", "Asha Verma");
        // Name and number match the provider entry added above, which lets the screen find the
        // linked WhatsApp row.
        row.put("contact_number", "9810012345");
        row.put("contact_type", "2");
        row.put("contact_operator", "Airtel");
        row.put("contact_loc", "Delhi");
        database.insert("contactTable", row);
    }

    private CallerContactViewActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallerContactViewActivity.class);
        return Robolectric.buildActivity(CallerContactViewActivity.class, intent.putExtra("contact_id", "1")).setup().get();
    }

    /**
     * Reports whether the query returned at least one row and closes the cursor, so queries can be
     * wrapped inline without leaving cursors open.
     */
    private static boolean has(Cursor cursor) {
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    @Test
    public void aNumbersActionsSendAnSmsPinAndBlockIt() {
        CallerContactViewActivity contact = open();
        // Child 0 is the row for the only stored number, 9810012345.
        View number = ((RecyclerView) contact.findViewById(R.id.contact_view_numbers)).getChildAt(0);

        number.findViewById(R.id.ops_sms).performClick();
        Intent sms = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:9810012345", sms.getDataString());
        number.findViewById(R.id.ops_pin).performClick();
        number.findViewById(R.id.ops_block).performClick();
        database.open();
        // A pin stores the number in quicktb under the group 'Pinned'; a block stores it in
        // blockedtb under BNUMBER.
        assertTrue(has(database.query("quicktb", "qcontact_group = 'Pinned' AND qcontact_number = ?", "9810012345")));
        assertTrue(has(database.query("blockedtb", "BNUMBER = ?", "9810012345")));
    }

    @Test
    public void theLinkedAppShowsItsEntriesAndAnEntryOpensInTheApp() {
        CallerContactViewActivity contact = open();
        View app = ((RecyclerView) contact.findViewById(R.id.contact_view_apps)).getChildAt(0);
        assertEquals("WhatsApp", ((TextView) app.findViewById(R.id.options_text)).getText().toString());
        assertSame(whatsappIcon, ((ImageView) app.findViewById(R.id.options_icon)).getDrawable());

        app.performClick();
        // Tapping the app row fills the entries list through posted work, so the looper is idled
        // before child 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        View entry = ((RecyclerView) contact.findViewById(R.id.contact_view_app_entries)).getChildAt(0);
        assertSame(whatsappIcon, ((ImageView) entry.findViewById(R.id.quicksec_action_icon)).getDrawable());
        entry.performClick();
        Intent view = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The data URI points at the linked data row in the contacts provider. Together with the
        // profile MIME type, this lets the system pick WhatsApp to open it.
        assertEquals("content://com.android.contacts/data/1000", view.getDataString());
        assertEquals(WHATSAPP_PROFILE, view.getType());
    }
}
