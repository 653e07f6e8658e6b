package com.eldetec.findnow.numberfinderapp.model;

/**
 * One entry of a contact's linked profile: title, number, owner and note, with a priority.
 */
public class NumberItem {

    private long date;
    private String title;
    private String number;
    private String owner;
    private String note;
    private int priority;

    public void setDate(long date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getNumber() {
        return number;
    }

    public int getPriority() {
        return priority;
    }

    // a linked app's entry is opened by its data row (date) and MIME type (owner)
    public long getDate() {
        return date;
    }

    public String getOwner() {
        return owner;
    }
}
