package com.eldetec.findnow.numberfinderapp.listeners;

/**
 * Taps on a call log row, each with the row's position; in selection mode only
 * onItemSelectionChanged is called.
 */
public interface ItemsListener {

    void onItemSelectionChanged(boolean selected, int position);

    void onContactImageClick(int position);

    void onItemClick(int position);

    void onOptionClick(int position);

    void onItemLongClick(int position);

    void onGroupClick(int position);
}
