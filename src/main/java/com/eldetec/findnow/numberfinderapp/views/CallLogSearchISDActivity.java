package com.eldetec.findnow.numberfinderapp.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.eldetec.findnow.numberfinderapp.R;

/**
 * The drawer's number search screen: its layout holds a SearchFragment.
 */
public class CallLogSearchISDActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_isd);
    }
}
