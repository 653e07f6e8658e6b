package com.eldetec.findnow.numberfinderapp.listener;

import com.eldetec.findnow.numberfinderapp.listeners.ContactSelectedListener;

/**
 * Told which row of a list was tapped (onAdd) or removed (onRemove).
 */
public interface PositionListener extends ContactSelectedListener {

    void onRemove(int position);
}
