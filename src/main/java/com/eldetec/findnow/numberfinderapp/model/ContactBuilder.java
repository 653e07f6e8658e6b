/*
 * Every change goes into one map. The with methods store a value only when it is not null, and the
 * IfMissing ones store it only when that key has no value yet. The getters turn whatever is stored
 * into text, so a value that came in as a number still reads as a String.
 */
package com.eldetec.findnow.numberfinderapp.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's basic profile, kept as the map that is stored locally and in the cloud. The with
 * methods change this object and return it.
 */
public class ContactBuilder {

    private static final String NAME = "name";
    private static final String EMAIL = "email";
    private static final String PHONE = "phone";
    private static final String CITY = "city";
    private static final String JOIN_DATE = "joinDate";

    /**
     * getValues hands out this map itself, so changes to the returned map change the builder.
     */
    private final Map<String, Object> values;

    public ContactBuilder() {
        this.values = new HashMap<>();
    }

    public ContactBuilder(Map<String, Object> values) {
        // Copies the given map, so later changes here do not reach the caller's map; null gives an
        // empty one.
        this.values = values != null ? new HashMap<>(values) : new HashMap<String, Object>();
    }

    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * A stored join date on its own makes this false.
     */
    public boolean isEmpty() {
        return values.isEmpty();
    }

    public boolean hasNameAndPhone() {
        return getName() != null && getPhone() != null;
    }

    public String getName() {
        return getString(NAME);
    }

    public String getEmail() {
        return getString(EMAIL);
    }

    public String getPhone() {
        return getString(PHONE);
    }

    public String getCity() {
        return getString(CITY);
    }

    public ContactBuilder withName(String name) {
        return with(NAME, name);
    }

    public ContactBuilder withEmail(String email) {
        return with(EMAIL, email);
    }

    public ContactBuilder withPhone(String phone) {
        return with(PHONE, phone);
    }

    public ContactBuilder withCity(String city) {
        return with(CITY, city);
    }

    public ContactBuilder withJoinDate(long millis) {
        // Stored as a Long, not as a String like the other fields.
        values.put(JOIN_DATE, millis);
        return this;
    }

    public ContactBuilder withNameIfMissing(String name) {
        // An empty name counts as present: with a name of "" stored, withNameIfMissing("Ann")
        // keeps "".
        return getName() == null ? withName(name) : this;
    }

    public ContactBuilder withEmailIfMissing(String email) {
        return getEmail() == null ? withEmail(email) : this;
    }

    public ContactBuilder withPhoneIfMissing(String phone) {
        return getPhone() == null ? withPhone(phone) : this;
    }

    private ContactBuilder with(String key, String value) {
        if (value != null) {
            values.put(key, value);
        }
        return this;
    }

    private String getString(String key) {
        Object value = values.get(key);
        return value != null ? value.toString() : null;
    }
}
