package com.eldetec.findnow.numberfinderapp.model;

/**
 * One call or SMS of a number: date (title, in ms), duration in seconds (subtitle) and the
 * type code (label).
 */
public class Header {

    private String title;
    private String subtitle;
    private String label;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLabel() {
        return label;
    }

    public Header(String title, String subtitle, String label) {
        this.title = title;
        this.subtitle = subtitle;
        this.label = label;
    }
}
