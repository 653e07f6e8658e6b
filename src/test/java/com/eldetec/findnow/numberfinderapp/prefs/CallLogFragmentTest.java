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
public class CallLogFragmentTest {

    @Test
    public void listsTheStoredCallsNewestFirst() throws Exception {
        CallDatabase db = new CallDatabase(RuntimeEnvironment.getApplication());
        db.open();
        db.insert("callinfotable", call("9876543210", "Asha", 1, 1000L, "1"));
        db.insert("callinfotable", call("02226543210", null, 3, 2000L, "2"));
        db.close();

        TabHost host = TabHost.show(new CallLogFragment());
        final RecyclerView list = host.findViewById(R.id.calllog_rcy_view);
        TabHost.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);

        assertEquals(View.GONE, host.findViewById(R.id.call_emptylayout).getVisibility());
        assertEquals("02226543210", rowText(list, 0));
        assertEquals("Asha", rowText(list, 1));
    }

    private static ContentValues call(String number, String name, int type, long date, String association) {
        ContentValues row = new ContentValues();
        row.put("NUMBER", number);
        row.put("NAME", name);
        row.put("CALLTYPE", type);
        row.put("PLACENAME", date);
        row.put("log_association", association);
        return row;
    }

    private static String rowText(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.callerNumber)).getText().toString();
    }
}
