package com.eldetec.findnow.numberfinderapp.model;

import com.eldetec.findnow.numberfinderapp.search.WordSource;

import java.util.Collections;
import java.util.List;

/**
 * A contact as the dial-pad search indexes it: its "name" and "number" fields, with the photo as
 * its key. Entries sort by name.
 */
public class NameEntry implements WordSource {

    private final String name;
    private final String number;
    private final String association;
    private final String photo;

    public NameEntry(String name, String number, String association, String photo) {
        this.name = name;
        this.number = number;
        this.association = association;
        this.photo = photo;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getKey() {
        return photo;
    }

    /** The words of one field, or null when the entry has no such field. */
    @Override
    public List<String> splitWords(String label) {
        String value = "name".equals(label) ? name : "number".equals(label) ? number : null;
        return value == null ? null : Collections.singletonList(value);
    }

    @Override
    public int compareTo(WordSource other) {
        return String.valueOf(name).compareTo(String.valueOf(other.getName()));
    }
}
