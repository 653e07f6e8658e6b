/*
 * Hosts the search fragment in a plain AppCompatActivity and checks that a number made only of
 * spaces is refused. The field must show the empty-number error, and the location text must stay
 * empty.
 */
package com.eldetec.findnow.numberfinderapp.views;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class SearchFragmentTest {

    @Test
    public void emptyFieldIsRefusedWithoutALookup() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found right after
        // this line.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SearchFragment()).commitNow();

        EditText field = host.findViewById(R.id.search_number_field);
        // Two spaces: the refusal expected below means the input is trimmed before the emptiness
        // check.
        field.setText("  ");
        host.findViewById(R.id.search_button).performClick();

        assertEquals(host.getString(R.string.search_empty_number), field.getError().toString());
        // An empty location text shows that no lookup result was displayed.
        assertEquals("", ((TextView) host.findViewById(R.id.search_location)).getText().toString());
    }
}
