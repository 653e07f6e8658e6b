/*
 * Shows a list of PageState entries as theme rows and reports taps back by position. Each row gets
 * a primary and an accent colour swatch, a name, and a marker that is visible only for the
 * selected entry. setItems replaces the whole list and redraws every row. A tap first calls
 * AppConstants.onUserAction and then PositionListener.onAdd with the row's position.
 */
package com.eldetec.findnow.numberfinderapp.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.listener.PositionListener;
import com.eldetec.findnow.numberfinderapp.model.PageState;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.eldetec.findnow.numberfinderapp.viewholders.ThemeViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeViewHolder> {

    /**
     * May be null; taps then only trigger AppConstants.onUserAction.
     */
    private PositionListener listener;
    private List<PageState> items = new ArrayList<>();

    public ThemeAdapter(PositionListener listener) {
        this.listener = listener;
    }

    /**
     * The entries are added into the adapter's own list, so the caller's list object isn't kept,
     * and passing null leaves the list empty.
     */
    public void setItems(List<PageState> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        // Every row is rebound, because no per-item change is computed.
        notifyDataSetChanged();
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_data_item, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        PageState item = items.get(position);

        // The colour getters are used as resource ids for the background, not as colour values.
        holder.getPrimaryColorView().setBackgroundResource(item.getPrimaryColor());
        holder.getAccentColorView().setBackgroundResource(item.getAccentColor());
        holder.getThemeName().setText(item.getName());

        // Both branches are needed because holders are recycled: without the GONE branch, a holder
        // that last showed the selected theme would keep its marker on an unselected row.
        if (item.isSelected()) {
            holder.getSelectedTheme().setVisibility(View.VISIBLE);
        } else {
            holder.getSelectedTheme().setVisibility(View.GONE);
        }

        // The view id carries the position for the click handler
        holder.itemView.setId(position);
        // A new listener is set on each bind, so a recycled row never reports the position it had
        // before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shadows the bind parameter; the position is read back from the id set just
                // above.
                int position = v.getId();
                AppConstants.onUserAction();
                if (null != listener) {
                    listener.onAdd(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return null != items ? items.size() : 0;
    }
}
