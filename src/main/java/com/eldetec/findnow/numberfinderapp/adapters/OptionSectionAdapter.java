/*
 * Shows a row of quick actions, each NumberItem drawn as an icon with a title, and reports taps by
 * position to a PositionListener through onAdd. setItems copies the given items into the adapter's
 * own list and redraws every row. Binding picks the icon source from the item's priority and the
 * text colour from whether ThemeManager reports a theme applied. The click handler reads the
 * position back from the row's view id, which bindHolder sets on every bind.
 */
package com.eldetec.findnow.numberfinderapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.viewholders.QuickActionViewHolder;
import com.eldetec.findnow.numberfinderapp.listener.PositionListener;
import com.eldetec.findnow.numberfinderapp.model.NumberItem;
import com.eldetec.findnow.numberfinderapp.utils.ContactLookup;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.eldetec.findnow.numberfinderapp.utils.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class OptionSectionAdapter extends RecyclerView.Adapter<QuickActionViewHolder> {

    /**
     * The adapter's own list; it is never replaced, only cleared and refilled by setItems.
     */
    private List<NumberItem> items = new ArrayList<>();
    private PositionListener itemClickListener;

    @Override
    public QuickActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setItemClickListener(PositionListener listener){
        this.itemClickListener = listener;
    }

    /**
     * A null argument empties the list instead of failing; either way every row is redrawn, since
     * notifyDataSetChanged reports no finer change.
     */
    public void setItems(List<NumberItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        this.notifyDataSetChanged();
    }

    public QuickActionViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_optionsec_item, parent, false);
        return new QuickActionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(QuickActionViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(QuickActionViewHolder holder, int position) {
        final NumberItem item = this.items.get(position);
        final Context context = holder.itemView.getContext();
        int padding;
        // A priority of -1 means the item has no bundled icon, so the icon is loaded from the
        // package name its number holds. Only bundled icons get the 3dp padding.
        if (item.getPriority() != -1) {
            holder.getActionIcon().setImageResource(item.getPriority());
            padding = AppConstants.dpToPx(context, 3.0F);
            holder.getActionIcon().setPadding(padding, padding, padding, padding);
        } else {
            holder.getActionIcon().setImageDrawable(ContactLookup.getAppIcon(context, item.getNumber()));
        }
        // The text colour is set in both branches on every bind, so a recycled row always takes
        // the colour for the current theme state.
        if (ThemeManager.isThemeApplied())
            holder.getActionText().setTextColor(context.getResources().getColor(R.color.secondary_text_light));
        else
            holder.getActionText().setTextColor(context.getResources().getColor(R.color.secondary_text_dark));

        holder.getActionText().setText(item.getTitle());
        // the view id carries the position for the click handler
        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = view.getId();
                // Each tap is reported to AppConstants first, even when no click listener has been
                // set.
                AppConstants.onUserAction();
                if (itemClickListener != null)
                    itemClickListener.onAdd(position);
            }
        });


    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }
}
