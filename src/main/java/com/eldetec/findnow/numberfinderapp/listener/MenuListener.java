package com.eldetec.findnow.numberfinderapp.listener;

/**
 * The screen that hosts the call-log and contacts tabs: it hides its toolbar while a tab searches
 * or selects, shows it again afterwards, and uploads the user's data (backup) when asked.
 */
public interface MenuListener {

    void hideToolbar();

    void showToolbar();

    void onUploadData();
}
