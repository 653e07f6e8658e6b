/*
 * Immutable pairing of a theme title with a color resource id, set once in the constructor and
 * read back through two getters.
 */
package com.eldetec.findnow.numberfinderapp.utils;

public class ThemeOption {
    private String title;
    private int colorResId;

    public ThemeOption(String title, int colorResId) {
        this.title = title;
        this.colorResId = colorResId;
    }

    public String getTitle() {
        return title;
    }

    public int getColorResId() {
        return colorResId;
    }
}
