package com.eldetec.findnow.numberfinderapp.model;

/**
 * A speed-dial slot: its key, whether it holds a contact, and that contact's name, number and
 * photo path.
 */
public class ProfileDetails {

    private String key;
    private boolean enabled;
    private String name;
    private String number;
    private String photo;

    public String getKey() {
        return key;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPhoto() {
        return photo;
    }

    public ProfileDetails(String key, boolean enabled, String name, String number, String photo) {
        this.key = key;
        this.enabled = enabled;
        this.name = name;
        this.number = number;
        this.photo = photo;
    }
}
