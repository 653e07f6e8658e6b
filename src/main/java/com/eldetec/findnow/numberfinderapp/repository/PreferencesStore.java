/*
 * Thin wrapper over one private SharedPreferences file, storing ints, strings, and maps serialised
 * as Gson JSON strings. init must run before any get or put, because prefs stays null until then.
 */
package com.eldetec.findnow.numberfinderapp.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldetec.findnow.numberfinderapp.model.ContactBuilder;

import java.util.HashMap;
import java.util.Map;

class PreferencesStore {
    SharedPreferences prefs;
    Context context;

    public PreferencesStore(Context context) {
        this.context = context;
    }

    public void init() {
        prefs = this.context.getSharedPreferences("cloud_prefs", Context.MODE_PRIVATE);
    }

    public void putInt(String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following read sees the new value.
        prefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getMap(String key) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String json = getString(key, "");

        // Gson reads JSON numbers in an Object-valued map as Double, so an int stored in a map
        // returns as a Double.
        Map<String, Object> map = (Map) gson.fromJson(json, new com.google.gson.reflect.TypeToken<HashMap<String, Object>>() {
        }.getType());

        if (map == null)
            return new HashMap<>();
        return map;
    }

    public void putMap(String key, Map<String, Object> map) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String json = gson.toJson(map);

        putString(key, json);
    }

    @SuppressWarnings("unchecked")
    public ContactBuilder getBasicInfo(String key){
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String json = prefs.getString(key, "");

        Map<String, Object> map = (Map) gson.fromJson(json, new com.google.gson.reflect.TypeToken<HashMap<String, Object>>() {
        }.getType());

        if (map != null)
            return new ContactBuilder(map);

        return null;
    }
}
