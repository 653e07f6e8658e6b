/*
 * Bundles a group's subtitle, count and items. The list starts empty rather than null, and
 * getItems returns that same list object, so callers can add to it in place.
 */
package com.eldetec.findnow.numberfinderapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of a contact's entries found together: a subtitle, a count and the items.
 */
public class SearchResult {

    private long timestamp;
    private String subtitle;
    /**
     * Set separately through setCount; nothing here keeps it equal to items.size().
     */
    private int count;
    private List<NumberItem> items = new ArrayList<>();

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<NumberItem> getItems() {
        return items;
    }

    public void setItems(List<NumberItem> items) {
        this.items = items;
    }
}
