package com.eldetec.findnow.numberfinderapp.listener;

/**
 * Told the text of a SearchView as it changes (onSubmit) and that the search was closed
 * (onSearchCleared).
 */
public interface InputListener {

    void onSubmit(String query);

    void onSearchCleared();
}
