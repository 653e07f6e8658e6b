package com.eldetec.findnow.numberfinderapp.model;

/**
 * One call or SMS of a number: date (in ms), duration in seconds and the type code.
 */
public class Header {

    private String date;
    private String duration;
    private String type;

    public String getDate() {
        return date;
    }

    public String getDuration() {
        return duration;
    }

    public String getType() {
        return type;
    }

    public Header(String date, String duration, String type) {
        this.date = date;
        this.duration = duration;
        this.type = type;
    }
}
