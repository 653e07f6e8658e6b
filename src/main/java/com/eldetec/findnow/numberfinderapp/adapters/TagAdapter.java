/*
 * Shows a list of tag strings as coloured chips with a delete button, passing the position of a
 * tapped delete to a SelectionListener. The adapter never removes a tag itself; the listener has
 * to change the data and call setTags to update what is shown.
 */
package com.eldetec.findnow.numberfinderapp.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.viewholders.CategoryViewHolder;
import com.eldetec.findnow.numberfinderapp.listener.SelectionListener;
import com.eldetec.findnow.numberfinderapp.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

    private SelectionListener listener;
    private List<String> tags = new ArrayList<>();

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setListener(SelectionListener selectionListener) {
        this.listener = selectionListener;
    }

    /**
     * A null argument is ignored and the current tags stay; an empty list clears them.
     */
    public void setTags(List<String> tags) {
        if (tags != null) {
            this.tags.clear();
            if (tags.size() > 0) {
                this.tags.addAll(tags);
            }
            this.notifyDataSetChanged();
        }
    }

    public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_rowlayout, parent, false);
        return new CategoryViewHolder(v);
    }

    public void bindHolder(CategoryViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        holder.getCategoryName().setText(tags.get(position));
        // The row background must be a GradientDrawable, or this cast throws. It gets a random
        // colour on each bind, so a chip's colour can change when it is rebound.
        GradientDrawable bgDrawable = (GradientDrawable) holder.getCategoryRow().getBackground();

        bgDrawable.setColor(context.getResources().getColor(ColorUtils.randomExtendedMaterialColor()));

        // the view id carries the position for the click handler
        holder.getDeleteLayout().setId(position);
        holder.getDeleteLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = v.getId();
                if (listener != null) {
                    listener.onDeleteClick(index);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return this.tags.size();
    }
}
