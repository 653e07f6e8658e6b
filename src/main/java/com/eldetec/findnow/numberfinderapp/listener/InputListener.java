package com.eldetec.findnow.numberfinderapp.listener;

/**
 * Told the text of a SearchView as it changes (onQueryChanged) and that the search was closed
 * (onSearchCleared).
 */
public interface InputListener {

    void onQueryChanged(String query);

    void onSearchCleared();
}
