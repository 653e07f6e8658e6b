/*
 * Caches the icon and label views of one quick action item for a RecyclerView adapter. Both are
 * found once in the constructor and returned by plain getters.
 */
package com.eldetec.findnow.numberfinderapp.viewholders;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.R;

public class QuickActionViewHolder extends RecyclerView.ViewHolder {
    private final AppCompatImageView actionIcon;
    private final TextView actionText;

    /**
     * Both lookups run once per holder. The icon must be an AppCompatImageView at runtime or the
     * cast throws ClassCastException.
     */
    public QuickActionViewHolder(View itemView) {
        super(itemView);
        actionIcon = (AppCompatImageView) itemView.findViewById(R.id.quicksec_action_icon);
        actionText = (TextView) itemView.findViewById(R.id.quicksec_action_text);
    }

    public AppCompatImageView getActionIcon() {
        return actionIcon;
    }

    public TextView getActionText() {
        return actionText;
    }
}
