/*
 * Caches the views of one theme row: the theme name, two plain views for its primary and accent
 * colors, and a circular image returned by getSelectedTheme. The constructor finds all four once,
 * and the getters return them for the adapter to bind.
 */
package com.eldetec.findnow.numberfinderapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.R;
import de.hdodenhof.circleimageview.CircleImageView;

public class ThemeViewHolder extends RecyclerView.ViewHolder {
    private final TextView themeName;
    private final CircleImageView selectedTheme;
    private final View primaryColorView, accentColorView;

    public ThemeViewHolder(View itemView) {
        super(itemView);
        themeName = (TextView) itemView.findViewById(R.id.theme_name);
        // The two color views are typed as plain View, so binding code can use only View methods
        // on them, such as setBackgroundColor.
        primaryColorView = (View) itemView.findViewById(R.id.theme_primarycolor_view);
        accentColorView = (View) itemView.findViewById(R.id.theme_accentcolor_view);
        selectedTheme = (CircleImageView) itemView.findViewById(R.id.selected_theme);
    }

    public CircleImageView getSelectedTheme() {
        return selectedTheme;
    }

    public View getPrimaryColorView() {
        return primaryColorView;
    }

    public View getAccentColorView() {
        return accentColorView;
    }

    public TextView getThemeName() {
        return themeName;
    }
}
