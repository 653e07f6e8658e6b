package com.eldetec.findnow.numberfinderapp.listener;

import android.view.View;

/**
 * Told the position and view of the tile that was tapped.
 */
public interface ItemClickListener {

    void onItemClick(int position, View view);
}
