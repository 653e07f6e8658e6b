package com.eldetec.findnow.numberfinderapp.listeners;

/**
 * Told the position of the row that was tapped.
 */
public interface ContactSelectedListener {

    void onAdd(int position);
}
