/*
 * Caches the icon and text views of one option row, so an adapter can bind them without repeated
 * lookups. The getters return the views found at creation.
 */
package com.eldetec.findnow.numberfinderapp.viewholders;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.R;

public class OptionViewHolder extends RecyclerView.ViewHolder {
    private final AppCompatImageView optionsIcon;
    private final TextView optionsText;

    /**
     * The icon is cast to AppCompatImageView, so the view inflated under that id must be one at
     * runtime, or creation fails with ClassCastException.
     */
    public OptionViewHolder(View itemView) {
        super(itemView);
        optionsIcon = (AppCompatImageView) itemView.findViewById(R.id.options_icon);
        optionsText = (TextView) itemView.findViewById(R.id.options_text);
    }

    public AppCompatImageView getOptionsIcon() {
        return optionsIcon;
    }

    public TextView getOptionsText() {
        return optionsText;
    }
}
