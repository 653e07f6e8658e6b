/*
 * Holds a picked contact's number, name and photo in fields set once by the constructor. Only
 * getters read them, so a changed contact needs a new instance.
 */
package com.eldetec.findnow.numberfinderapp.model;

/**
 * A picked contact: its number, display name and photo URL.
 */
public class PinnedItem {

    private String number;
    private String name;
    private String photo;

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public PinnedItem(String number, String name, String photo) {
        this.number = number;
        this.name = name;
        this.photo = photo;
    }
}
