package com.eldetec.findnow.numberfinderapp.model;

/**
 * A theme choice: primary colour and accent colour resource ids, its name and whether it is the
 * theme in use.
 */
public class PageState {

    private int primaryColor;
    private int accentColor;
    private String name;
    private boolean selected;

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public PageState(int primaryColor, int accentColor, String name, boolean selected) {
        this.primaryColor = primaryColor;
        this.accentColor = accentColor;
        this.name = name;
        this.selected = selected;
    }
}
