/*
 * Applies the current theme before super.onCreate, then fills the list with one PageState per
 * theme name. The name stored under theme_select is marked, or the first name when none is stored.
 * A tap reaches onAdd with the list position, which indexes themeNames and both colour arrays
 * alike. After the choice is stored and applied, the list is refreshed and the main screen is
 * restarted.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.adapters.ThemeAdapter;
import com.eldetec.findnow.numberfinderapp.listener.PositionListener;
import com.eldetec.findnow.numberfinderapp.model.PageState;
import com.eldetec.findnow.numberfinderapp.storage.AppPreferences;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme screen: lists AppConstants.themeNames with their colours; a tap stores the choice under
 * "theme_select", applies it and brings back the main screen built in its style.
 */
public class CallLogSettingActivity extends AppCompatActivity implements PositionListener {

    /**
     * Indexed in step with AppConstants.themeNames; a new theme needs a colour here and in
     * ACCENT_COLORS at the same index.
     */
    private static final int[] PRIMARY_COLORS = {R.color.bluePrimaryColor, R.color.redPrimaryColor,
            R.color.greenPrimaryColor, R.color.pinkPrimaryColor, R.color.yellowPrimaryColor};
    private static final int[] ACCENT_COLORS = {R.color.blueAccentColor, R.color.redAccentColor,
            R.color.greenAccentColor, R.color.pinkAccentColor, R.color.yellowAccentColor};

    private AppPreferences prefs;
    private ThemeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate and setContentView for the style to reach the
        // views.
        setTheme(AppConstants.THEME);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_settings_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_view));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs = AppPreferences.getInstance(this);
        adapter = new ThemeAdapter(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.theme_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        showThemes();
    }

    private void showThemes() {
        String selected = prefs.getString("theme_select", AppConstants.themeNames[0]);
        List<PageState> items = new ArrayList<>();
        for (int i = 0; i < AppConstants.themeNames.length; i++) {
            String name = AppConstants.themeNames[i];
            // Example: with Red stored, only the item at index 1 is marked selected.
            items.add(new PageState(PRIMARY_COLORS[i], ACCENT_COLORS[i], name, name.equals(selected)));
        }
        adapter.setItems(items);
    }

    @Override
    public void onAdd(int position) {
        String name = AppConstants.themeNames[position];
        prefs.put("theme_select", name);
        // useTheme changes the static theme fields that screens read in onCreate, so the restarted
        // main screen picks up the new style.
        AppConstants.useTheme(name);
        showThemes();
        // The main screen is built anew in the chosen theme, in place of the old one.
        startActivity(new Intent(this, CallLogListActivity.class).putExtra("fromThemes", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // CLEAR_TOP removes any screens above a running main screen, and this screen closes in any
        // case.
        finish();
    }

    /**
     * Removing has no meaning on the theme list.
     */
    @Override
    public void onRemove(int position) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
