package com.eldetec.findnow.numberfinderapp.prefs;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.history.CallDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ContactsFragmentTest {

    @Test
    public void listsTheStoredContactUnderItsInitial() throws Exception {
        CallDatabase db = new CallDatabase(RuntimeEnvironment.getApplication());
        db.open();
        ContentValues row = new ContentValues();
        row.put("contact_name", "Ravi Kumar");
        row.put("contact_association", "7");
        row.put("contact_number", "9876543210");
        db.insert("contactTable", row);
        db.close();

        TabHost host = TabHost.show(new ContactsFragment());
        final RecyclerView list = host.findViewById(R.id.contact_recyclerview);
        TabHost.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);

        assertEquals(View.GONE, host.findViewById(R.id.empty_lay).getVisibility());
        assertEquals("R  (1)", ((TextView) list.getChildAt(0).findViewById(R.id.header_text)).getText().toString());
        assertEquals("Ravi Kumar",
                ((TextView) list.getChildAt(1).findViewById(R.id.simple_contact_callerName)).getText().toString());
    }
}
