/*
 * Wraps the default SharedPreferences with typed getters and setters. Each getInstance call builds
 * a new wrapper over the same file, so all instances see the same values. Every write uses apply,
 * which updates memory at once and saves to disk in the background.
 */
package com.eldetec.findnow.numberfinderapp.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default SharedPreferences, where the settings screens write
 * the same keys.
 */
public class AppPreferences {

    public static final String ONBOARDING_KEY = "onboarding_done";

    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Null when the key is absent.
     */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * True for a key stored with any value type, even one that this class reads with another type.
     */
    public boolean isSet(String key) {
        return prefs.contains(key);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /** An int setting; -11 when none is stored. */
    public int getInt(String key) {
        // A stored -11 cannot be told apart from a missing key here; isSet tells them apart.
        return prefs.getInt(key, -11);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
