package com.eldetec.findnow.numberfinderapp.model;

/**
 * A section header of the contacts list: its title, the list position it sits at and the
 * number of rows under it.
 */
public class HeaderEntry {

    private String title;
    private int firstPosition;
    private int sectionSize;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFirstPosition(int firstPosition) {
        this.firstPosition = firstPosition;
    }

    public int getSectionSize() {
        return sectionSize;
    }

    public void setSectionSize(int sectionSize) {
        this.sectionSize = sectionSize;
    }
}
