/*
 * Shows one number's details from the intent extras: the number ("numberToSave"), the duration
 * formatted into R.string.prompt_duration ("callDur"), the place ("callLoc") and the operator
 * ("callOp"). It offers two buttons. Save opens the system contact editor with the number and the
 * "pridictiveName" extra filled in, and Dismiss only closes the screen.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.R;

/**
 * After a call to a number not in the contacts: shows the number, duration, place and operator
 * from the extras and offers to save it as a contact or dismiss.
 */
public class CallerSavePromptActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_prompt);
        final Intent intent = getIntent();
        // The intent and the number are final so the Save listener can read them when it is
        // clicked.
        final String number = intent.getStringExtra("numberToSave");
        ((TextView) findViewById(R.id.prompt_number)).setText(number);
        ((TextView) findViewById(R.id.prompt_duration)).setText(getString(R.string.prompt_duration, intent.getStringExtra("callDur")));
        ((TextView) findViewById(R.id.prompt_place)).setText(intent.getStringExtra("callLoc"));
        ((TextView) findViewById(R.id.prompt_operator)).setText(intent.getStringExtra("callOp"));
        findViewById(R.id.prompt_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The insert action with the RawContacts content type opens the contacts app's
                // new-contact form. Nothing is stored unless the user confirms there.
                Intent insert = new Intent(ContactsContract.Intents.Insert.ACTION);
                insert.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                insert.putExtra(ContactsContract.Intents.Insert.PHONE, number);
                insert.putExtra(ContactsContract.Intents.Insert.NAME, intent.getStringExtra("pridictiveName"));
                startActivity(insert);
                // The prompt closes as soon as it hands off to the editor, so it does not stay
                // behind it.
                finish();
            }
        });
        findViewById(R.id.prompt_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss closes the screen without saving anything.
                finish();
            }
        });
    }
}
