/*
 * Shows a list of options built from SearchResult items, each with an icon and a label, and passes
 * taps to an ItemClickListener with the position and the tapped view. It follows the same flow as
 * the other adapters here: setItems copies the items and redraws, and bindHolder fills a row and
 * stores the position in the row's view id for the click handler.
 */
package com.eldetec.findnow.numberfinderapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.viewholders.OptionViewHolder;
import com.eldetec.findnow.numberfinderapp.listener.ItemClickListener;
import com.eldetec.findnow.numberfinderapp.model.SearchResult;
import com.eldetec.findnow.numberfinderapp.utils.ContactLookup;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class OptionsAdapter extends RecyclerView.Adapter<OptionViewHolder> {

    private List<SearchResult> items = new ArrayList<>();
    private ItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The given list is copied, so later changes to it show only after another setItems call; null
     * empties the adapter.
     */
    public void setItems(List<SearchResult> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        this.notifyDataSetChanged();
    }

    public OptionViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.options_header_item, parent, false);
        return new OptionViewHolder(v);
    }

    public void bindHolder(OptionViewHolder holder, int position) {
        final SearchResult item = this.items.get(position);
        final Context context = holder.itemView.getContext();
        // A count other than -1 is used as a drawable resource id, shown with 3dp padding and the
        // subtitle as text. With -1 the subtitle is handed to ContactLookup for both the icon and
        // the label, and no padding is set, so a recycled row keeps the padding from its last
        // bind.
        if (item.getCount() != -1) {
            holder.getOptionsIcon().setImageResource(item.getCount());
            int padding = AppConstants.dpToPx(context, 3.0f);
            holder.getOptionsIcon().setPadding(padding, padding, padding, padding);
            holder.getOptionsText().setText(item.getSubtitle());
        } else {
            holder.getOptionsIcon().setImageDrawable(ContactLookup.getAppIcon(context, item.getSubtitle()));
            holder.getOptionsText().setText(ContactLookup.getAppLabel(context, item.getSubtitle()));
        }
        // the view id carries the position for the click handler
        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = view.getId();
                // Each tap is reported to AppConstants before the listener, which may be unset.
                AppConstants.onUserAction();
                if (itemClickListener != null)
                    itemClickListener.onItemClick(position, view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }
}
