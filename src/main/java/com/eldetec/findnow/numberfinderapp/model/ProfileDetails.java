package com.eldetec.findnow.numberfinderapp.model;

/**
 * A speed-dial slot: its key (name), whether it holds a contact, and that contact's name
 * (address), number (city) and photo path (zip).
 */
public class ProfileDetails {

    private String name;
    private boolean enabled;
    private String address;
    private String city;
    private String zip;

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getZip() {
        return zip;
    }

    // dialer: the speed-dial list of the picker
    public ProfileDetails(String name, boolean enabled, String address, String city, String zip) {
        this.name = name;
        this.enabled = enabled;
        this.address = address;
        this.city = city;
        this.zip = zip;
    }
}
