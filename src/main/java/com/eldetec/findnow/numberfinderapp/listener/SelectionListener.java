package com.eldetec.findnow.numberfinderapp.listener;

/**
 * Told the index of the tag whose delete control was tapped.
 */
public interface SelectionListener {

    void onDeleteClick(int index);
}
