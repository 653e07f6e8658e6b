package com.eldetec.findnow.numberfinderapp.model;

/**
 * A picked contact: its key (name), display name (address) and photo URL (state).
 */
public class PinnedItem {

    private String name;
    private String address;
    private String state;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getState() {
        return state;
    }

    // dialer: the speed-dial picker's chosen contact
    public PinnedItem(String name, String address, String state) {
        this.name = name;
        this.address = address;
        this.state = state;
    }
}
